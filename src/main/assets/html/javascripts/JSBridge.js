/*
 * Page side of the app's JS bridges. A call is sent to the app as a prompt whose message is
 * {"namespace", "method", "params", "callbackId"}; the app answers through
 * window[namespace].onResult(callbackId, result). The article page talks to "detail_bridge".
 */
(function (window) {
    if (window.JSBridge) {
        return;
    }

    var seq = 0;

    function Bridge(namespace) {
        this.namespace = namespace;
        this.callbacks = {};
    }

    Bridge.prototype.call = function (method, params, callback) {
        var message = {
            namespace: this.namespace,
            method: method,
            params: params || {}
        };
        if (typeof callback === 'function') {
            seq += 1;
            message.callbackId = this.namespace + '_' + seq;
            this.callbacks[message.callbackId] = callback;
        }
        window.prompt(JSON.stringify(message), '');
    };

    Bridge.prototype.onResult = function (callbackId, result) {
        var callback = this.callbacks[callbackId];
        if (callback) {
            delete this.callbacks[callbackId];
            callback(result || {});
        }
    };

    window.JSBridge = {
        get: function (namespace) {
            if (!window[namespace]) {
                window[namespace] = new Bridge(namespace);
            }
            return window[namespace];
        }
    };

    window.JSBridge.get('detail_bridge').call('onReady');
})(window);
