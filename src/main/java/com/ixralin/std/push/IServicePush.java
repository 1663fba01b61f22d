/*
 * Binder interface for a push service with five calls: set and read an enabled flag, get and set a
 * common status, and read a push token. Stub is the service side: asInterface returns the local
 * object in the same process, or otherwise wraps the binder in Proxy. onTransact decodes each
 * numbered transaction. Proxy writes the interface token and an optional int, transacts, and
 * rethrows any remote exception before reading the result. Booleans travel as int 1 or 0.
 */
package com.ixralin.std.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 推送服务的AIDL接口(按aidl生成的样子手写)：开关、通用状态和推送token
 */
public interface IServicePush extends IInterface {

	public static abstract class Stub extends Binder implements IServicePush {
		private static final String DESCRIPTOR = "com.ixralin.std.push.IServicePush";
		/**
		 * The codes run consecutively from FIRST_CALL_TRANSACTION. onTransact's range check and
		 * its default branch depend on this order, so a new code must come after
		 * TRANSACTION_iGetPushTokenId and get its own case.
		 */
		static final int TRANSACTION_iSetEanbled = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_iIsEanbled = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_iGetCommonStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_iSetCommonStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_iGetPushTokenId = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		// 同进程返回Stub本身，跨进程返回代理
		public static IServicePush asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IServicePush)
				return (IServicePush) iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Answers the interface query with the descriptor.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the five go to Binder's default handling before any interface check.
			if (code < TRANSACTION_iSetEanbled || code > TRANSACTION_iGetPushTokenId)
				return super.onTransact(code, data, reply, flags);
			// Rejects data that does not start with this descriptor, which Proxy writes first.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_iSetEanbled:
				iSetEanbled(data.readInt() != 0);
				reply.writeNoException();
				break;
			case TRANSACTION_iIsEanbled:
				boolean b = iIsEanbled();
				reply.writeNoException();
				reply.writeInt(b ? 1 : 0);
				break;
			case TRANSACTION_iGetCommonStatus:
				boolean s = iGetCommonStatus();
				reply.writeNoException();
				reply.writeInt(s ? 1 : 0);
				break;
			case TRANSACTION_iSetCommonStatus:
				iSetCommonStatus(data.readInt() != 0);
				reply.writeNoException();
				break;
			// After the range check, only TRANSACTION_iGetPushTokenId can reach here.
			default:
				String t = iGetPushTokenId();
				reply.writeNoException();
				reply.writeString(t);
				break;
			}
			return true;
		}

		private static class Proxy implements IServicePush {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			// 发起一次调用(arg<0表示无参数)，返回已读过异常的应答，用完由调用者回收
			private Parcel call(int code, int arg) throws RemoteException {
				// The request parcel is always recycled. The reply is recycled here only on an
				// exception; otherwise the caller owns it and must recycle it.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A negative arg means no argument; boolean arguments are only ever 1 or 0.
					if (arg >= 0)
						data.writeInt(arg);
					mRemote.transact(code, data, reply, 0);
					// Rethrows an exception written by the service, so a reply body is read only
					// after a normal return.
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			@Override
			public void iSetEanbled(boolean bRun) throws RemoteException {
				call(TRANSACTION_iSetEanbled, bRun ? 1 : 0).recycle();
			}

			@Override
			public boolean iIsEanbled() throws RemoteException {
				Parcel reply = call(TRANSACTION_iIsEanbled, -1);
				boolean b = reply.readInt() != 0;
				reply.recycle();
				return b;
			}

			@Override
			public boolean iGetCommonStatus() throws RemoteException {
				Parcel reply = call(TRANSACTION_iGetCommonStatus, -1);
				boolean b = reply.readInt() != 0;
				reply.recycle();
				return b;
			}

			@Override
			public void iSetCommonStatus(boolean status) throws RemoteException {
				call(TRANSACTION_iSetCommonStatus, status ? 1 : 0).recycle();
			}

			@Override
			public String iGetPushTokenId() throws RemoteException {
				Parcel reply = call(TRANSACTION_iGetPushTokenId, -1);
				String t = reply.readString();
				reply.recycle();
				return t;
			}
		}
	}

	public void iSetEanbled(boolean bRun) throws RemoteException;

	public boolean iIsEanbled() throws RemoteException;

	public boolean iGetCommonStatus() throws RemoteException;

	public void iSetCommonStatus(boolean status) throws RemoteException;

	public String iGetPushTokenId() throws RemoteException;
}
