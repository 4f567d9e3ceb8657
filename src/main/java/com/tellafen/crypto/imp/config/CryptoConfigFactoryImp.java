/*
 * Reads crypto.xml with an XmlPullParser into a list of ProviderConfig, one per provider element
 * with its param children, and wraps that list in a CryptoConfig whose createProviders
 * instantiates each named class by reflection and hands it its configuration. Parse errors and
 * missing attributes surface as CryptoConfigException, and both assistant-based factory methods
 * always throw that exception.
 */
package com.tellafen.crypto.imp.config;

import android.content.Context;
import android.util.Xml;

import com.tellafen.crypto.Provider;
import com.tellafen.crypto.config.CryptoConfig;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.config.CryptoConfigListener;
import com.tellafen.crypto.config.ProviderConfig;
import com.tellafen.crypto.config.VersionChecker;
import com.tellafen.crypto.exception.CryptoConfigException;
import com.tellafen.crypto.imp.ProviderBase;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses crypto.xml:
 * <pre>
 * &lt;crypto version="2.0"&gt;
 *   &lt;provider name="file" class="com.tellafen.crypto.imp.file.ProviderFile"&gt;
 *     &lt;param name="..." value="..."/&gt;
 *   &lt;/provider&gt;
 * &lt;/crypto&gt;
 * </pre>
 */
public class CryptoConfigFactoryImp extends CryptoConfigFactory {

	@Override
	public CryptoConfig create(Context context, InputStream in) throws CryptoConfigException {
		if (in == null)
			throw new CryptoConfigException("crypto.xml not found");
		final List<ProviderConfig> configs = new ArrayList<ProviderConfig>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// The provider whose params are being collected; null outside a provider element, so a
			// param placed elsewhere is ignored.
			ProviderConfig current = null;
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && "provider".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					String cls = parser.getAttributeValue(null, "class");
					// Both attributes are required: name identifies the provider and class is
					// loaded later by createProviders.
					if (name == null || cls == null)
						throw new CryptoConfigException("provider without name or class");
					current = new ProviderConfig(name, cls);
					configs.add(current);
				} else if (ev == XmlPullParser.START_TAG && "param".equals(parser.getName()) && current != null) {
					current.setParam(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
				} else if (ev == XmlPullParser.END_TAG && "provider".equals(parser.getName())) {
					current = null;
				}
			}
		} catch (CryptoConfigException e) {
			// Rethrown as is so its message is kept instead of being wrapped by the generic
			// handler below.
			throw e;
		} catch (Exception e) {
			throw new CryptoConfigException(e);
		}
		// The returned config shares the parsed list, and createProviders makes fresh instances on
		// every call.
		return new CryptoConfig() {
			@Override
			public List<ProviderConfig> getProviderConfigs() {
				return configs;
			}

			@Override
			public List<Provider> createProviders() {
				List<Provider> ps = new ArrayList<Provider>();
				for (ProviderConfig pc : configs) {
					try {
						// Each class needs an accessible no-argument constructor and must extend
						// ProviderBase, or the cast fails and the loop stops with
						// CryptoConfigException for the whole list.
						ProviderBase p = (ProviderBase) Class.forName(pc.getClassName()).newInstance();
						p.setConfig(pc);
						ps.add(p);
					} catch (Exception e) {
						throw new CryptoConfigException(e);
					}
				}
				return ps;
			}
		};
	}

	/** The assistant application that would hand out configurations is not part of this app. */
	@Override
	public CryptoConfig createFromAssistor(Context context) throws CryptoConfigException {
		throw new CryptoConfigException("no crypto assistant application");
	}

	@Override
	public CryptoConfig createFromAssistor(Context context, CryptoConfigListener listener, VersionChecker checker)
			throws CryptoConfigException {
		throw new CryptoConfigException("no crypto assistant application");
	}
}
