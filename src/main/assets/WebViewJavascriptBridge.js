(function() {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var sendQueue = [];
    var callbacks = {};
    var uniqueId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);
    function callHandler(handlerName, data, responseCallback) {
        var message = { handlerName: handlerName, data: typeof data === 'string' ? data : JSON.stringify(data) };
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }
    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendQueue);
        sendQueue = [];
        frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messageQueueString);
    }
    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId && callbacks[message.responseId]) {
            callbacks[message.responseId](message.responseData);
            delete callbacks[message.responseId];
        }
    }
    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
