/*
 * Parses a skin configuration XML stream with SAX into a Theme and closes the stream afterwards.
 * Each element's trimmed text is routed by element name either to a Theme setter or to a setter on
 * the Theme.Common object from getCommon(). Element names not listed are ignored.
 */
package com.ixralin.std.xml.parser;

import com.ixralin.std.entity.Theme;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析皮肤配置文件
 */
public class SaxThemeParser {

	public Theme parse(InputStream is) throws Exception {
		ThemeHandler handler = new ThemeHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} finally {
			is.close();
		}
		return handler.theme;
	}

	private static class ThemeHandler extends DefaultHandler {
		private Theme theme = new Theme();
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Text is cleared at each start and again at each end, so an element's value is only
			// the text since the previous tag. For an element with children, that is just what
			// follows its last child.
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// qName is used when the parser fills it; otherwise localName is used.
			String name = qName.length() > 0 ? qName : localName;
			String value = text.toString().trim();
			Theme.Common common = theme.getCommon();
			if ("applanguage".equals(name))
				theme.setApplanguage(value);
			else if ("brand".equals(name))
				theme.setBrand(value);
			else if ("appid".equals(name))
				theme.setAppid(value);
			else if ("appkey".equals(name))
				theme.setAppkey(value);
			else if ("navigationbar".equals(name))
				theme.setNavigationbar(value);
			else if ("commonbutton".equals(name))
				common.setCommonbutton(value);
			else if ("commonbuttoncolor".equals(name))
				common.setCommonbuttoncolor(value);
			else if ("commonauthcodebutton".equals(name))
				common.setCommonauthcodebutton(value);
			else if ("commoninputframebg".equals(name))
				common.setCommoninputframebg(value);
			else if ("commonpasswordeyesnormal".equals(name))
				common.setCommonpasswordeyesnormal(value);
			else if ("commonpasswordeyeschecked".equals(name))
				common.setCommonpasswordeyeschecked(value);
			else if ("commonchecked".equals(name))
				common.setCommonchecked(value);
			else if ("commonnormal".equals(name))
				common.setCommonnormal(value);
			text.setLength(0);
		}
	}
}
