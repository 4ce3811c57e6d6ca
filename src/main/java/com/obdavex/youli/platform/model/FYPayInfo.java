package com.obdavex.youli.platform.model;

import java.util.HashMap;

/** The caller's payment parameters, sent to the gateway. */
public class FYPayInfo {

	private final HashMap<String, String> parameters;

	public FYPayInfo(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}
}
