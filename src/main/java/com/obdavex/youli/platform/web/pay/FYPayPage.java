/*
 * Shows a payment web page, builds its signed gateway URL, and turns named actions passed to
 * loadMethod into a tracked pay status plus calls on the shared listener. Each success, cancel or
 * failure action sets payStatus and then notifies the listener. The back key reports failure
 * unless success was already recorded. An order id action stores the id in the shared order info,
 * and a close action finishes the host activity.
 */
package com.obdavex.youli.platform.web.pay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obdavex.youli.platform.config.FYConfig;
import com.obdavex.youli.platform.control.FYListenerHolder;
import com.obdavex.youli.platform.help.FYPlatformUtils;
import com.obdavex.youli.platform.help.FYReSourceUtil;
import com.obdavex.youli.platform.model.FYOrderInfo;
import com.obdavex.youli.platform.model.FYPayInfo;

import java.util.HashMap;
import java.util.Map;

public class FYPayPage extends FYPayBasePage implements View.OnClickListener {

	/**
	 * @Description: 关闭按钮
	 */
	private ImageButton fyPayPageClose;
	private View view;

	private enum FYPayStatus {
		paySuccess, payCancel, payFailure
	}

	/**
	 * Starts as cancel, so a back press before any action arrives is reported as a failure.
	 */
	private FYPayStatus payStatus = FYPayStatus.payCancel;
	/**
	 * Stays null when the page is built with the context-only constructor, which makes getUrl
	 * return an empty string.
	 */
	private FYPayInfo payInfo;

	public FYPayPage(Context context) {
		super(context);
	}

	public FYPayPage(Context context, FYPayInfo info) {
		super(context);
		this.payInfo = info;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fy_payinfo_view"), container, false);
		// 关闭按钮
		fyPayPageClose = view.findViewById(FYReSourceUtil.getId(getActivity(), "fyPayInfoBarClose"));
		// webView
		fyWebView = view.findViewById(FYReSourceUtil.getId(getActivity(), "fyPayInfoWebView"));
		// The close button is hidden, so the page is left through the back key or a close action.
		fyPayPageClose.setVisibility(View.GONE);
		fyPayPageClose.setOnClickListener(this);
		setWebSeting(fyWebView);
		fyWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down half of a press counts, so one back press reports once, not
				// twice.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 按返回键
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Cancel and failure states both lead to payFailure here; only a recorded
						// success is spared.
						if (payStatus != FYPayStatus.paySuccess) {
							FYListenerHolder.getInstence().getListener().payFailure();
						}
					}
				}
				// Returning false leaves the back key to its default handling after the listener
				// has been told.
				return false;
			}
		});
		return view;
	}

	@Override
	public void loadMethod(String functionName, Map args) {

		// The base class sees every name first; names that match none of the branches below are
		// then ignored.
		super.loadMethod(functionName, args);
		if ("paySuccessAction".equals(functionName)) {

			paySuccessAction(args);
			FYListenerHolder.getInstence().getListener().paySuccess();
		} else if ("payCancelAction".equals(functionName)) {

			payCancelAction(args);
			FYListenerHolder.getInstence().getListener().payCancel();
		} else if ("payFailureAction".equals(functionName)) {

			payFailureAction(args);
			FYListenerHolder.getInstence().getListener().payFailure();
		} else if ("payCloseAction".equals(functionName)) {

			payCloseAction(args);
		} else if ("getOrderIdAction".equals(functionName)) {

			getOrderIdAction(args);
		}
	}

	@Override
	public String getUrl() {

		String url = "";
		String params = "";
		String sign = "";
		if (this.payInfo == null) {
			Log.w("FYPlatform", "---FYPayInfo no be null---");
		} else {
			// The same parameter map feeds both the query string and the signature, which is
			// signed with the configured app key.
			HashMap<String, String> p = this.payInfo.getParameters();
			// 拼接请求参数
			params = FYPlatformUtils.getUrlParameters(p);
			// 根据校验规则生成签名
			sign = FYPlatformUtils.generateSign(p, FYConfig.getInstance(getActivity()).getAppKey());
			// 支付网关地址
			url = "https://pay.example/pay?" + params + "&sign=" + sign;
		}
		return url;
	}

	public void getOrderIdAction(Map args) {

		// Throws ClassCastException if the value is not a String; a missing key stores null in the
		// order info.
		String orderId = (String) args.get("orderId");
		FYOrderInfo.getInstance().setOrderId(orderId);
	}

	private void paySuccessAction(Map args) {

		this.payStatus = FYPayStatus.paySuccess;
	}

	private void payCancelAction(Map args) {

		this.payStatus = FYPayStatus.payCancel;
	}

	private void payFailureAction(Map args) {

		this.payStatus = FYPayStatus.payFailure;
	}

	/**
	 * Ends the whole host activity, not just this page, and sends no pay result to the listener.
	 */
	private void payCloseAction(Map args) {
		// 关闭界面
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
		FYReSourceUtil.getId(getActivity(), "fyPayInfoBarClose");
	}
}
