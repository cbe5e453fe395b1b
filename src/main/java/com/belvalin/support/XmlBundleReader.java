/*
 * Reads a Bundle from an XML resource: it skips to the first start tag, requires that tag to be
 * named startTag (extras in the one-argument form), and lets Resources.parseBundleExtras fill the
 * Bundle from its children. Any failure, including a missing or wrong root, is rethrown as
 * Resources.NotFoundException with the original as its cause, and the parser is closed in every
 * case.
 */
package com.belvalin.support;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlBundleReader {
	public static Bundle readBundle(Resources res, int resId) {
		return readBundle(res, "extras", resId);
	}

	/**
	 * 解析xml文件到Bundle
	 * @param res             Resources
	 * @param startTag        起始标记
	 * @param resId           资源Id
	 * @return                the read Bundle object
	 */
	public static Bundle readBundle(Resources res, String startTag, int resId) {
		XmlResourceParser parser = res.getXml(resId);
		try {
			int type;
			while ((type=parser.next()) != XmlPullParser.START_TAG
					   && type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}
			if (type != XmlPullParser.START_TAG) {
				throw new XmlPullParserException("No start tag found");
			}
		
			if (!parser.getName().equals(startTag)) {
				throw new XmlPullParserException("Unknown start tag. Should be '"
						+ startTag + "'");
			}
			
			Bundle bundle = new Bundle();
			res.parseBundleExtras(parser, bundle);			
			return bundle;
		} catch (Exception e) {
			Resources.NotFoundException nfe = new Resources.NotFoundException();
			nfe.initCause(e);
			throw nfe;
		} finally {
			parser.close();
		}
	}
}
