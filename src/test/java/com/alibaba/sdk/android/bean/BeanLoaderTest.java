/*
 * Checks that BeanLoader.loadBean builds a bean in one of two ways: from its public static
 * INSTANCE field, or from its no-argument constructor followed by its init(AppContext) when it has
 * one. The bean is then registered in ServiceRegistry under the named service interface. The
 * nested interfaces and classes are fixtures. Each test passes their names through load and then
 * reads ServiceRegistry to see what was stored. Loading an interface that is already registered
 * must answer SUCCESS without building or initialising again. A throwing constructor or init must
 * come back as SYSTEM_EXCEPTION carrying the exception message.
 */
package com.alibaba.sdk.android.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.service.registry.ServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanLoaderTest {

    public interface SingleService {}
    public interface PlainService {}
    public interface BrokenService {}

    public static class Single implements SingleService {
        public static final Single INSTANCE = new Single();
    }

    public static class Plain implements PlainService {
        /**
         * Counts init calls for the whole JVM run and is never reset, so the checks for 1 hold
         * only because this is the only test that loads Plain.
         */
        static int inits;

        public ResultCode init(AppContext context) {
            inits++;
            return ResultCode.SUCCESS;
        }
    }

    public static class BadConstructor implements BrokenService {
        public BadConstructor() {
            throw new IllegalStateException("constructor broke");
        }
    }

    public static class BadInit implements BrokenService {
        public void init(AppContext context) {
            throw new IllegalStateException("init broke");
        }
    }

    /**
     * Always passes the label "test" and a null last argument, so the calls differ only in which
     * service interface and bean class they name.
     */
    private static ResultCode load(Class<?> service, Class<?> bean) {
        return BeanLoader.loadBean("test", service.getName(), bean.getName(), null);
    }

    @Test
    public void buildsFromInstanceOrConstructorAndRegistersUnderInterfaceOnce() {
        assertSame(ResultCode.SUCCESS, load(SingleService.class, Single.class));
        assertSame(Single.INSTANCE, ServiceRegistry.getService(SingleService.class, null));

        assertSame(ResultCode.SUCCESS, load(PlainService.class, Plain.class));
        Object plain = ServiceRegistry.getService(PlainService.class, null);
        assertTrue(plain instanceof Plain);
        assertEquals(1, Plain.inits);

        // already registered: returns at once, init does not run again
        assertSame(ResultCode.SUCCESS, load(PlainService.class, Plain.class));
        assertSame(plain, ServiceRegistry.getService(PlainService.class, null));
        assertEquals(1, Plain.inits);
    }

    @Test
    public void throwingConstructorOrInitAnswersSystemException() {
        ResultCode result = load(BrokenService.class, BadConstructor.class);
        assertEquals(ResultCode.SYSTEM_EXCEPTION.code, result.code);
        assertEquals("constructor broke", result.message);

        // Had the failed constructor left a bean registered, this load would answer SUCCESS at
        // once, as in the repeat-load case; reaching init shows the first failure registered
        // nothing.
        result = load(BrokenService.class, BadInit.class);
        assertEquals(ResultCode.SYSTEM_EXCEPTION.code, result.code);
        assertEquals("init broke", result.message);
        assertNull(ServiceRegistry.getService(BrokenService.class, null));
    }
}
