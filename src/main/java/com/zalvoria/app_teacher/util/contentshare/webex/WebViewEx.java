/*
 * Wraps the platform WebView so that JavaScript can be queued from any thread, Java data can be
 * handed to page scripts through prompt(), and caller-supplied clients run behind wrappers.
 * executeJavaScriptString adds to a shared list that a Timer drains one entry per 100 ms, posting
 * each entry to the UI thread. commitToJSCommand files a JSON string under a rising sequence
 * number. A page prompt made of PROMPT_DOMAIN plus that number is answered with the string,
 * through WebChromeClientEx and handleJsInterface. At each page start, a queued script reports
 * window objects that answer getClass() through a PROMPT_INTERFACE prompt, and each reported name
 * is passed to removeJsInterface.
 */
package com.zalvoria.app_teacher.util.contentshare.webex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.device.OsUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.WebViewUtil;
import com.zalvoria.libsv1.net.http.DataHttpUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebViewEx extends WebView {
    
    /**
     * Prefix of a prompt asking for a committed string: the message "kwb:3" fetches the entry
     * stored under sequence 3.
     */
    public static final String PROMPT_DOMAIN = "kwb:";
    /**
     * Prefix of the prompt sent by removeAllInterface; handleJsInterface looks for it followed by
     * one more colon.
     */
    public static final String PROMPT_INTERFACE = "kwbinterface:";


    /**
     * The caller's clients, stored by the overridden setters; the wrappers installed in init
     * forward to them when they are non-null.
     */
    protected WebChromeClient mWebChromeClient = null;
    protected WebViewClient mWebViewClient = null;
    
    /**
     * Next id for commitToJSCommand; it is only ever incremented, so ids are not reused during the
     * view's life.
     */
    private int mSequence = 0;
    /**
     * Committed JSON strings keyed by id; getPrescribedString removes an entry as it reads it, so
     * a page can fetch each entry once.
     */
    private SparseArray<String> mOperSequence = new SparseArray<String>();
    /**
     * Pending scripts, taken first in, first out; the list is also the lock shared by the callers
     * that add and the timer thread that removes.
     */
    private final List<String> mJavaScriptCommands = new ArrayList<String>();
    /**
     * Null before the first start and after a detach; startJsTimer uses that to avoid running two
     * timers.
     */
    private Timer mJsCallTimer;
    
    /**
     * Run by commitToJSCommand after the JSON is stored and before the sequence advances, so
     * getSequence() inside it returns the id just used.
     */
    public static interface JsCommandCallback {
        void afterCommand();
    }

    public WebViewEx (Context context) {
        super(context);
        init();
    }
    
    public WebViewEx (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public WebViewEx (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public String getUrlSchmePrefix() {
        return "./kwbapp:";
    }

    public void executeJavaScriptString(String string) {
        // queued and run by the JS timer; an immediate repeat of the last command is skipped
        if (!TextUtils.isEmpty(string)) {
            synchronized (mJavaScriptCommands) {
                // Only the tail is compared: with [A] queued, adding A again is skipped, but once
                // the timer has taken A the list is empty and A is queued again.
                if (mJavaScriptCommands.size() <= 0 || !string.equals(mJavaScriptCommands.get(mJavaScriptCommands.size() - 1))) {
                    mJavaScriptCommands.add(string);
                }
            }
        }
    }
    
    private void init() {
        // Stops here in a layout preview, so no settings, clients or timer are set up there.
        if (isInEditMode()) {
            return;
        }
        setWebView();
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        clearHistory();
        // Calls the super setters because this class's overrides only record a delegate; these
        // wrappers stay installed and forward to whatever the caller sets later.
        super.setWebChromeClient(new WebChromeClientEx());
        super.setWebViewClient(new WebViewClientEx());
        WebViewUtil.width(this).removeSearchBox();

        // Starting is deferred to the message queue; onAttachedToWindow may start the timer first,
        // and the null check in startJsTimer turns the second call into a no-op.
        post(new Runnable() {
            @Override
            public void run() {
                startJsTimer();
            }
        });

        WebviewProxyUtil.syncDebugProxySettings();
    }


    private void startJsTimer() {
        // One timer runs while the view is attached; it is cancelled when the view is detached.
        if (mJsCallTimer != null) {
            return;
        }
        mJsCallTimer = new Timer();
        // The first run is after 100 ms and then every 100 ms, taking one command per tick, so a
        // backlog of five commands takes about half a second.
        mJsCallTimer.schedule(new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                synchronized (mJavaScriptCommands) {
                    if (mJavaScriptCommands.size() >= 1) {
                        final String jsCmd = mJavaScriptCommands.get(0);
                        mJavaScriptCommands.remove(0);
                        // Posted because WebView calls must be made on the UI thread; the list
                        // lock is released before the script runs.
                        WebViewEx.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // evaluateJavascript exists from KitKat on; on older versions, or
                                // if it throws, the script is run as a javascript: URL, and either
                                // way its result is discarded.
                                if (OsUtil.isKitKatPlus()) {
                                    try {
                                        WebViewEx.this.evaluateJavascript(jsCmd, null);
                                    } catch (Throwable e) {
                                        WebViewEx.this.loadUrl("javascript: " + jsCmd);
                                    }
                                } else {
                                    WebViewEx.this.loadUrl("javascript: " + jsCmd);
                                }
                            }
                        });
                    }
                }
            }
        }, 100, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach gets a new timer for its queued commands.
        startJsTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer thread would otherwise run on and keep this view after its screen is closed.
        if (mJsCallTimer != null) {
            // Cancelling stops future ticks only; commands still in the list stay there for the
            // timer created on the next attach.
            mJsCallTimer.cancel();
            mJsCallTimer = null;
        }
        super.onDetachedFromWindow();
    }
    
    private void setWebView() {
        WebSettings webviewSettings = this.getSettings();
        webviewSettings.setSaveFormData(false);
        WebViewUtil.width(this).setSavePassword(false).enableJavaScript();
    }
    
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Only records the client; the platform keeps the wrapper installed in init, which
        // forwards each call to it.
        mWebChromeClient = client;
    }
    
    @Override
    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    
    private class WebViewClientEx extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The clean-up script is queued before the caller's client hears of the page start,
            // and it runs later on a timer tick.
            removeAllInterface();
            if (mWebViewClient != null) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A native-app link is consumed with an alert when the page currently shown is not on
            // a trusted URL, so the caller's client never sees it.
            if (AppUrlScheme.isAppNativeURI(url)) {
                final String currentURL = view.getUrl();
                if (!DataHttpUri.isTrustedUrl(currentURL)) {
                    Tips.showAlert(AppMain.getApp().getString(R.string.common_text_untrusted_operating));
                    return true;
                }
            }
            // Otherwise the caller's client decides first; if it does not take the URL, the base
            // class decides.
            if (mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, url)) {
                return true;
            } else {
                return  super.shouldOverrideUrlLoading(view, url);
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
    }

    public class WebChromeClientEx extends WebChromeClient {

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onProgressChanged(view, newProgress);
            }
            // Forwards progress to the caller's client, then to the base class.
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (view instanceof WebViewEx) {
                // Bridge prompts are answered first; only unrecognised messages reach the caller's
                // client and then the default handling.
                if (handleJsInterface(view, message, result)) {
                    return true;
                }
                if (mWebChromeClient != null && mWebChromeClient.onJsPrompt(view, url, message, defaultValue, result)) {
                    return true;
                }
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            // The base class is not called, so the title goes only to the caller's client.
            if (mWebChromeClient != null) {
                mWebChromeClient.onReceivedTitle(view, title);
            }
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
           // Always returns true, so the platform never shows its own dialog; confirm() on the
           // button click releases the page script waiting in alert().
           if (mWebChromeClient == null || !mWebChromeClient.onJsAlert(view, url, message, result)){
                Tips.showAlert(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
            }
            return true;
        }
    }
    
    public SparseArray<String> getOperSequence() {
        return mOperSequence;
    }
    
    public int getSequence() {
        return mSequence;
    }
    
    public String getPrescribedString(int index) {
        // SparseArray returns null for an id that is absent or already fetched.
        String result = mOperSequence.get(index);
        mOperSequence.remove(index);
        return result;
    }
    
    public void commitToJSCommand(JSONObject jsonObject) {
        commitToJSCommand(jsonObject, null);
    }

    public void commitToJSCommand(JSONObject jsonObject, JsCommandCallback callback) {
        // The first call stores at 0, its callback sees getSequence() as 0, and the sequence then
        // becomes 1.
        mOperSequence.put(mSequence, jsonObject.toString());
        if (callback != null) {
            callback.afterCommand();
        }
        mSequence++;
    }
    
    
    /**
     * 处理JsInterface
     * @param view
     * @param msg
     * @param promptResult
     * @return 如果客户层处理 请返回TRUE
     */
    private boolean handleJsInterface(WebView view,String msg, JsPromptResult promptResult) {
        boolean success = false;
        int count = 0;
        String result = "";
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        // This builds "kwbinterface::", which matches the prompt from removeAllInterface because
        // its name list starts with ':'. For window objects a and b, the prompt is
        // "kwbinterface::a:b", modules is "a:b", and the names are a and b.
        String methord = PROMPT_INTERFACE + ":";
        if (msg.startsWith(methord)) {
            int index = msg.indexOf(methord);
            String modules = msg.substring(index + methord.length());
            String[] inface = modules.split(":");
            count = inface.length;
            if (count > 0) {
                for (String facename : inface){
                    WebViewUtil.width(view).removeJsInterface(facename); 
                }
                promptResult.confirm(result);
                success = true;
            }
            promptResult.cancel();
        } else {
            // The whole message must be the prefix plus digits, so "kwb:12" asks for id 12, while
            // "kwb:x" falls through and returns false, leaving it to the caller's client.
            Pattern pat = Pattern.compile("^" + PROMPT_DOMAIN + "(\\d+)$");
            Matcher m = pat.matcher(msg);
            if (m.find()) {
                try {
                    // parseInt throws for digit runs beyond the int range; the catch leaves
                    // success false.
                    int mId = Integer.parseInt(m.group(1));
                    result = getPrescribedString(mId);
                    promptResult.confirm(result);
                    success = true;
                } catch (Throwable e) { }  
                promptResult.cancel();
            }
        }
        return success;
    }

    private void removeAllInterface() {
        // The script walks the properties of window and keeps each one whose value answers
        // getClass(). It joins their names, each with a leading ':', and prompts only when at
        // least one name was found.
        String js = "var objpre='" + PROMPT_INTERFACE + "';" + "var objstr='';";
        js += "for(var obj in window){try{window[obj].getClass();objstr+=':'+obj;}catch(e){}};";
        js += "if(objstr.length > 1){prompt(objpre+objstr);}";
        executeJavaScriptString(js);
    }
    
}
