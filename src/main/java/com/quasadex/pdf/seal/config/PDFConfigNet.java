package com.quasadex.pdf.seal.config;

import android.content.Context;

import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.PDFException;

/**
 * The online edition's settings: as the offline ones, but the time display and the timestamp are
 * the seal server's (its configuration is loaded with loadServerConfig), not the user's to change.
 */
public class PDFConfigNet extends PDFConfigSingle {

	public PDFConfigNet(Context context) {
		super(context);
	}

	@Override
	public void loadServerConfig() throws PDFException {
		try {
			ConfigManager.loadServerConfig();
		} catch (Exception e) {
			// Every failure becomes PDFException code 1 with this fixed message. The original
			// exception is not attached.
			throw new PDFException(1, "加载服务端配置失败");
		}
	}

	@Override
	public boolean isTimeStampEnableCustom() {
		return false;
	}

	@Override
	public boolean isTimeShowEnableCustom() {
		return false;
	}
}
