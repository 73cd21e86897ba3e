(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [], handlers = {}, callbacks = {}, uid = 0;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function send(message, callback) {
        if (callback) {
            message.callbackId = 'cb_' + (++uid);
            callbacks[message.callbackId] = callback;
        }
        queue.push(message);
        frame.src = 'wvjbscheme://__QUEUE_MESSAGE__/';
    }

    window.WebViewJavascriptBridge = {
        // handler(data, responseCallback); a message without a handler name goes to the handler registered as ''
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, callback) {
            send({handlerName: handlerName, data: data}, callback);
        },
        send: function (data, callback) {
            send({data: data}, callback);
        },
        // native: fetch the queued messages
        _fetchQueue: function () {
            var messages = queue;
            queue = [];
            return messages;
        },
        // native: a call {handlerName, data, callbackId} or an answer {responseId, responseData}
        _dispatch: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName || ''];
            if (handler) {
                handler(message.data, function (data) {
                    if (message.callbackId) {
                        send({responseId: message.callbackId, responseData: data});
                    }
                });
            }
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
