/*
 * Parses an error-code XML stream with SAX into an ErrorCode, closing the stream whether or not
 * parsing succeeds.
 */
package com.ixralin.std.xml.parser;

import com.ixralin.std.entity.ErrorCode;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析错误码文件：&lt;error code="..."&gt;提示信息&lt;/error&gt;
 */
public class SaxErrorCodeParser {

	public ErrorCode parse(InputStream is) throws Exception {
		ErrorCodeHandler handler = new ErrorCodeHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		} finally {
			is.close();
		}
		return handler.errors;
	}

	private static class ErrorCodeHandler extends DefaultHandler {
		private ErrorCode errors = new ErrorCode();
		private StringBuilder text = new StringBuilder();
		private String code;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			text.setLength(0);
			// Each element start resets the collected text and takes its code attribute, which is
			// null when absent.
			code = attributes.getValue("code");
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// qName is used when the parser fills it; otherwise localName is used.
			String name = qName.length() > 0 ? qName : localName;
			if ("error".equals(name) && code != null)
				errors.putMessage(Integer.parseInt(code.trim()), text.toString().trim());
			code = null;
		}
	}
}
