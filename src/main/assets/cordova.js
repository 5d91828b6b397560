/*
 * Bridge of the Cordova 2.x stand-in (stubs/java/org/apache/cordova). cordova.exec(success, fail,
 * service, action, args) calls the Java object "_cordovaNative" that CordovaWebView adds; the plug-in
 * named service in res/xml/config.xml runs the action, and its result comes back through
 * cordova.callbackFromNative to success or fail. A page includes this file, or the host runs it as a
 * javascript: URL, so it has no line comments and no percent sign.
 */
(function () {
	if (window.cordova && window.cordova.callbackFromNative) {
		return;
	}
	var callbacks = {};
	var nextCallbackId = 0;
	var deviceReady = false;

	var cordova = {
		exec: function (success, fail, service, action, args) {
			var callbackId = service + nextCallbackId;
			nextCallbackId += 1;
			if (success || fail) {
				callbacks[callbackId] = { success: success, fail: fail };
			}
			window._cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
		},
		callbackFromNative: function (callbackId, isSuccess, message, keepCallback) {
			var callback = callbacks[callbackId];
			if (!callback) {
				return;
			}
			if (!keepCallback) {
				delete callbacks[callbackId];
			}
			var handler = isSuccess ? callback.success : callback.fail;
			if (typeof handler === 'function') {
				handler(message);
			}
		},
		fireDocumentEvent: function (type) {
			var event = document.createEvent('Events');
			event.initEvent(type, false, false);
			document.dispatchEvent(event);
		}
	};
	window.cordova = cordova;

	/* deviceready fires once; a listener added later is called at once */
	var addEventListener = document.addEventListener;
	document.addEventListener = function (type, listener, useCapture) {
		if (type === 'deviceready' && deviceReady) {
			window.setTimeout(listener, 0);
			return;
		}
		addEventListener.call(document, type, listener, useCapture);
	};
	function fireDeviceReady() {
		deviceReady = true;
		cordova.fireDocumentEvent('deviceready');
	}
	if (document.readyState === 'loading') {
		addEventListener.call(document, 'DOMContentLoaded', fireDeviceReady, false);
	} else {
		window.setTimeout(fireDeviceReady, 0);
	}
})();
