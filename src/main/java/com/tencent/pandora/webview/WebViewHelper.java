/*
 * Shows one web view and drives it through a serial queue of open and close commands. showUrl and
 * close enqueue commands. enqueueCommand merges them at the tail of the queue and starts the head
 * whenever nothing is running. openUrl or closeUrl then starts a page load, and onPageFinished
 * passes the finished URL to processCommands, which ends the running command and starts the next
 * one. The view is shown either as its own window through WindowManager or inside a FrameLayout
 * added to the host Activity, a mode fixed by the constructor, and uninitiated tears it down.
 */
package com.tencent.pandora.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Date;
import java.util.LinkedList;

public class WebViewHelper implements IWebView {
    Context currentContext;
    WindowManager windowManager;
    /**
     * Size of the Activity-mode container, set by setScreenDimension. The container is sized only
     * once, when it is first created, so these must be set before the first Activity-mode show or
     * the container gets width and height 0.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Builds window parameters for WindowManager mode. Gravity LEFT|TOP makes x and y offsets from
     * the screen's top-left corner, so (600, 400, 100, 50) gives a 600x400 window placed 100 px
     * from the left and 50 px from the top. FLAG_NOT_TOUCH_MODAL lets touches outside the window
     * reach the windows behind it.
     */
    public WindowManager.LayoutParams createLayoutParams(int width, int height, int left, int top) {
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

		windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.width = width;
		windowParams.height = height;
		windowParams.x = left;
		windowParams.y = top;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;


        // An Activity context can host an ordinary application window; any other context falls
        // back to a system alert window type.
        if(currentContext instanceof Activity) {
	        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
	        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

		windowParams.token = null;

		return windowParams;
	}

    /**
     * The WindowManager is fetched only in window mode and stays null in Activity mode. A failure
     * while fetching it is swallowed, which also leaves it null.
     */
    public WebViewHelper(Context context, boolean isUseWindowManager) {
        this.currentContext = context;

        try {
	        useWindowManger = isUseWindowManager;
            if(useWindowManger) {
	            windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Commands waiting behind executingCommand, oldest first. Only the tail is ever inspected for
     * merging.
     */
    LinkedList<WebViewCommand> commandQueue = new LinkedList<WebViewCommand>();
    /**
     * The one command now running. Null means idle, and the next enqueueCommand call then starts
     * the head of the queue.
     */
    private WebViewCommand executingCommand = null;
    WebView webView;
    /**
     * Set by openUrl and consumed by the next onPageFinished, so the back history starts again
     * after each open.
     */
    boolean shouldClearHistory = true;
    /**
     * Full-screen container added to the Activity on the first Activity-mode show and reused after
     * that.
     */
    FrameLayout layout = null;

    @Override
    public void setListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    WebViewEventListener listener;
    boolean useWindowManger = true;
    /**
     * Created once and kept across opens. openUrl resets it and attaches the current listener
     * again before each load.
     */
    PandoraWebChromeClient chromeClient = new PandoraWebChromeClient();
    /**
     * Creates the web view only when a context exists. A failure while configuring it is printed,
     * and the partly configured view is kept.
     */
    private void createWebView() {

        if (currentContext != null) {
	        webView = new WebView(currentContext) {
		        View.OnKeyListener onKeyListener = null;
				// Reports back-key down and up to the listener and to any stored key listener. It
				// then still passes the event to the normal dispatch, so the view's own back
				// handling runs too.
				public boolean dispatchKeyEvent(android.view.KeyEvent event) {
					Logger.d("Pandora WebView", "On Key Pressed");
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (listener != null) {
							switch (event.getAction()) {
								case KeyEvent.ACTION_DOWN:
									listener.onBackPress(true);
									break;
								case KeyEvent.ACTION_UP:
									listener.onBackPress(false);
									break;
								default:
									break;
							}
						}

						if (onKeyListener != null) {
							onKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
						}
					}

					return super.dispatchKeyEvent(event);
				}

				// Stores the key listener locally instead of passing it to the superclass, so it
				// is called only for the back key from dispatchKeyEvent.
				public void setOnKeyListener(OnKeyListener l) {
					onKeyListener = l;
				}

				@Override
				protected void onAttachedToWindow() {
					super.onAttachedToWindow();
					Logger.d("Pandora WebView", "On Web View Attached " + getUrl());
					if (listener != null) {
						listener.onWebViewLoaded();
					}
				}

				@Override
				protected void onDetachedFromWindow() {
					Logger.d("Pandora WebView", "On Web View Detached");
					super.onDetachedFromWindow();
				}
			};

            // Uses the listener set at creation time. A later setListener reaches the chrome
            // client only on the next openUrl.
            chromeClient.setListener(listener);

            try {
                String ua = webView.getSettings().getUserAgentString();
                ua = ua + " PandoraWebview_1.0";
                Logger.d("Pandora WebView", "UserAgent:" + ua);
                webView.getSettings().setUserAgentString(ua);
                webView.getSettings().setJavaScriptEnabled(true);
                // Cookie, storage and cache setup has its own try, so a failure here still lets
                // the encoding, layer, focus and clients be set below.
                try {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                    CookieManager.getInstance().setAcceptCookie(true);

                    webView.getSettings().setDomStorageEnabled(true);//启用或禁用DOM缓存
                    String appCachePath = currentContext.getCacheDir().getAbsolutePath();

                    webView.getSettings().setAppCachePath(appCachePath);
                    webView.getSettings().setAllowFileAccess(true);
                    // 启动应用缓存
                    webView.getSettings().setAppCacheEnabled(true);
                    // 设置缓存模式
                    webView.getSettings().setCacheMode(-1);
                    // setDatabaseEnabled（）启用数据库缓存；
                    // setDatabasePath（path）来设置数据库路径
                    webView.getSettings().setDatabaseEnabled(true);
                    String dbPath = currentContext.getDir("database", 0).getPath();
                    webView.getSettings().setDatabasePath(dbPath);

                    // 强制同步cookie
                    CookieSyncManager.createInstance(currentContext);
                    CookieSyncManager.getInstance().startSync();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                webView.getSettings().setDefaultTextEncodingName("UTF-8");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                }
                // Hardware layers on KitKat and later, software layers from Honeycomb up to
                // KitKat. Versions older than Honeycomb keep the default, since setLayerType does
                // not exist there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
                }

                // The view must hold focus for dispatchKeyEvent to receive the back key.
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.requestFocus(android.view.View.FOCUS_DOWN);

                // Without these clients, finished pages would not reach processCommands and the
                // queue would never move on.
                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(chromeClient);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	@Override
	public void initialize() {
	}

    private Activity getWebViewActivity() {
        Activity activity = null;
        if (currentContext != null && currentContext instanceof Activity) {
            activity = (Activity) currentContext;
        }

        return activity;
    }

	/**
	 * Shows the view at the given size and offset, or moves and resizes it if already shown. It
	 * does nothing before the view exists, and errors are printed, not thrown.
	 */
	public void addOrUpdateWebView(int width, int height, int left, int top) {
		try {
			if (webView != null) {
                if(useWindowManger) {
	                addOrUpdateViewFromWindowManager(width, height, left, top);
                } else {
	                addOrUpdateViewFromActivity(width, height, left, top);
                }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * addView throws IllegalStateException when the view is already in the window manager. That
	 * catch turns the second and later calls into a layout update. Other failures leave the view
	 * unchanged.
	 */
	private void addOrUpdateViewFromWindowManager(int width, int height, int left, int top) {
		if (webView != null) {
			try {
				if (windowManager != null) {
					windowManager.addView(webView, createLayoutParams(width, height, left, top));
				}
			} catch (IllegalStateException e) {
				if (windowManager != null) {
					windowManager.updateViewLayout(webView, createLayoutParams(width, height, left, top));
				}
			} catch (IllegalArgumentException e) {

			} catch (Exception e) {

			}
		}
	}

    @SuppressLint("ResourceAsColor")
	private void addOrUpdateViewFromActivity(int width, int height, int left, int top) {

        // Without an Activity context there is no place to put the view, so nothing is shown.
        Activity activity = getWebViewActivity();

        if (activity != null) {
            if(layout == null) {
                layout = new FrameLayout(activity);
                activity.addContentView(layout, new ViewGroup.LayoutParams(screenWidth, screenHeight));
		        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }


            // NO_GRAVITY plus left and top margins place the view at an absolute offset inside the
            // full-screen container. A view already in it is only moved and resized.
            if (webView.getParent() == null) {
                layout.addView(webView, new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY));
            }
            // The cast holds because in this mode the view's parent is always the FrameLayout
            // container.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)webView.getLayoutParams();
            params.width = width;
            params.height = height;
            params.leftMargin = left;
            params.topMargin = top;

            layout.updateViewLayout(webView, params);
        }
	}

	/**
	 * Changes visibility only when it differs from the current value.
	 */
	public void setWebViewVisibility(int visibility) {
		if (webView != null) {
			if (webView.getVisibility() != visibility)
				webView.setVisibility(visibility);
		}
	}

    /**
     * Queued rather than loaded at once, so that a load already running finishes first.
     */
    @Override
    public void showUrl(int width, int height, int left, int top, String url, String colorcode, boolean delayShow) {
        enqueueCommand(new OpenUrlCommand(width, height, left, top, url, colorcode, delayShow));
    }

    /**
     * Returns the tail of the queue, or null when the queue is empty.
     */
    private WebViewCommand getLastElement() {
        WebViewCommand waitingCommand = null;

        if(commandQueue.size() > 0) {
            waitingCommand = commandQueue.getLast();
        }

        return waitingCommand;
    }

    /**
     * Returns the tail only if it is an open command. An open behind a close is not found.
     */
    private OpenUrlCommand getLastOpenCommand() {
        WebViewCommand waitingCommand = getLastElement();
        if(waitingCommand instanceof OpenUrlCommand){
            waitingCommand = (OpenUrlCommand)waitingCommand;
        } else {
            waitingCommand = null;
        }

        return (OpenUrlCommand)waitingCommand;
    }

	private CloseCommand getLastCloseCommand() {
		WebViewCommand waitingCommand = getLastElement();
		if(waitingCommand instanceof CloseCommand){
			waitingCommand = (CloseCommand)waitingCommand;
		} else {
			waitingCommand = null;
		}

		return (CloseCommand)waitingCommand;
	}

    /**
     * Merges at the tail, then starts the head if idle. Example: while Open A runs, close() adds
     * Close, giving [Close]. showUrl(B) gives [Close, B], and showUrl(C) replaces B, giving
     * [Close, C]. A null cmd only starts the next command.
     */
    private void enqueueCommand(WebViewCommand cmd) {
        if(cmd != null) {
            // A close right after a pending open cancels both, because that open never ran.
            if (cmd instanceof CloseCommand) {
                OpenUrlCommand lastCommand = getLastOpenCommand();
                if (lastCommand != null) {
                    Logger.d("Pandora WebView", "Discard the commands(Open & Close)");
                    commandQueue.remove(lastCommand);
                } else {
                    Logger.d("Pandora WebView", "Add Close Command");
                    commandQueue.addLast(cmd);
                }

            } else {
                // A newer open replaces a pending open at the tail, so only the latest URL loads.
                OpenUrlCommand lastCommnad = getLastOpenCommand();

                if (lastCommnad != null) {
                    Logger.d("Pandora WebView", "Discard Last Open Command");
                    commandQueue.remove(lastCommnad);
                }

                Logger.d("Pandora WebView", "Add Open Command");
                commandQueue.addLast(cmd);
            }
        }

        // Runs nothing while a command is executing. processCommands clears executingCommand and
        // calls back here to start the next one.
        if(executingCommand == null) {
            if(commandQueue.size() > 0) {
                executingCommand = commandQueue.removeFirst();
                if (executingCommand instanceof CloseCommand) {
                    closeUrl((CloseCommand) executingCommand);
                    Logger.d("Pandora WebView", "Execute Close Command");
                } else if (executingCommand instanceof OpenUrlCommand) {
                    openUrl((OpenUrlCommand) executingCommand);
                    Logger.d("Pandora WebView", "Execute Open Command");
                }
            }
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView theView, String url) {
            // Clearing history after the first page of an open removes entries from earlier URLs,
            // so goBack cannot return to them.
            if (shouldClearHistory) {
                webView.clearHistory();
                shouldClearHistory = false;
            }

            Logger.d("Pandora WebView", "Track Loaded: " + url);
            // The blank page is loaded by showBlank on close. Any other URL counts as the end of
            // an open.
            boolean isBlankPage = "about:blank".compareToIgnoreCase(url) == 0;
            if(!isBlankPage) {
                Logger.d("Pandora WebView", "On Page Finish Inject javascript:(function(w){if(typeof(PandoraInitialized)==='function'){PandoraInitialized();}})(window)");
                // Calls the page's PandoraInitialized function if the page defines one.
                webView.loadUrl("javascript:(function(w){if(typeof(PandoraInitialized)==='function'){PandoraInitialized();}})(window)");

                // 判断是否需要显示
                if(executingCommand instanceof OpenUrlCommand) {
                    OpenUrlCommand command = (OpenUrlCommand)executingCommand;
                    Logger.d("Pandora WebView", command.showUntilFullyLoaded?"Delay Show":"No Delay Show");
                    if(command.showUntilFullyLoaded) {
                        addOrUpdateWebView(command.width, command.height, command.offsetX, command.offsetY);
                    }
                }
            } else {
                if(executingCommand instanceof OpenUrlCommand) {
                    OpenUrlCommand command = (OpenUrlCommand)executingCommand;
                    Logger.d("Pandora WebView", command.showUntilFullyLoaded?"Blank Page Delay Show":"Blank Page No Delay Show");
                    if(!command.showUntilFullyLoaded) {
                        addOrUpdateWebView(command.width, command.height, command.offsetX, command.offsetY);
                    }
                }
            }
            // Every finished page, blank or not, goes to processCommands to decide whether the
            // running command is done.
            processCommands(url);
            super.onPageFinished(webView, url);
        }

		// These error callbacks only log. They never end the running command, which ends only
		// through onPageFinished.
		@Override
		public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
			Logger.d("Pandora WebView", "onReceivedHttpError");
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			Logger.d("Pandora WebView", "onReceivedError");

		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			Logger.d("Pandora WebView", "onReceivedSslError");
		}

		@Override
		public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
			super.onTooManyRedirects(webView, cancelMsg, continueMsg);

			Logger.d("Pandora WebView", "onTooManyRedirects");
		}

		@Override
		public void onDetectedBlankScreen(String s, int i) {
			Logger.d("Pandora WebView", "onDetectedBlankScreen");
		}
	};

    /**
     * A blank URL finishes a close and any other URL finishes an open. The running command ends
     * only when the two agree. Example: "about:blank" with a close running is true and true, so
     * XOR is false and the close ends. A blank URL while an open runs does not match, so the open
     * keeps running.
     */
    private void processCommands(String url) {
        boolean matchEventType = "about:blank".compareToIgnoreCase(url) == 0;

        boolean isCurrentEventTypeClose = executingCommand instanceof CloseCommand;

        if(!(matchEventType ^ isCurrentEventTypeClose)) {
            if(isCurrentEventTypeClose) {
                Logger.d("Pandora WebView", "Execute Close Done");
            } else {
                Logger.d("Pandora WebView", "Execute Open Done");
            }
            // Ends the command first, so that enqueueCommand(null) sees the helper as idle and
            // starts the next command.
            executingCommand = null;
            enqueueCommand(null);
        } else {
            Log.e("Pandora WebView", "Warning! command and event can not match");
        }
    }

    /**
     * Loads about:blank, whose onPageFinished ends this close, and detaches the view. Removing a
     * view that is not attached is ignored. In Activity mode the container stays in the Activity,
     * and the view is added to it again on the next show.
     */
    private void closeUrl(CloseCommand command) {
        WebView theWebView = getWebView();

        if(theWebView != null) {
            Logger.d("Pandora WebView", "Close, Should Remove View");
            theWebView.stopLoading();
            showBlank();
            try {
                if (useWindowManger) {
                    windowManager.removeView(webView);
                } else {
                    if(layout != null) {
                        layout.removeAllViews();
                    }
                }
            } catch (IllegalStateException e) {
            } catch (IllegalArgumentException e) {
            }
        } else {
            // With no view there is no blank page to wait for, so the close ends here.
            executingCommand = null;
        }
    }

    /**
     * Creates the web view on first use. It returns without loading if creation fails, and returns
     * without doing anything when there is no context.
     */
    private void openUrl(OpenUrlCommand command) {
        if(currentContext != null) {

            if (webView == null) {
                createWebView();
                if (webView == null) {
                    return;
                }
            }

            webView = getWebView();

            // Update the listener on web chrome client, in order to update the listener
            chromeClient.reset();
            chromeClient.setListener(listener);

            // Makes the next onPageFinished clear history, so the back history starts at this URL.
            shouldClearHistory = true;
            // The cookie is set before loadUrl so that the first request already carries it.
            syncCookies();

            Logger.d("Pandora WebView", "Track Load: " + command.url);
            Logger.d("Pandora WebView", "Color code " + command.color);

            Logger.d("Pandora WebView", command.showUntilFullyLoaded ? "Delay Show" : "No Delay Show");
            webView.setBackgroundColor(command.color);

            webView.loadUrl(command.url);
            // A non-delayed open shows the view at once, while loading. A delayed one waits for
            // onPageFinished.
            if (!command.showUntilFullyLoaded) {
                addOrUpdateWebView(command.width, command.height, command.offsetX, command.offsetY);
            }
        }
    }

    /**
     * Writes a marker cookie for the fixed domain and syncs the cookie store. Failures are printed
     * and do not stop the load.
     */
    private void syncCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The marker is the cookie's own name=value, so it comes first; the cookies already
            // stored stay as they are.
            String cookies = "GTS_PANDORA=1";

            Date dt = new Date(System.currentTimeMillis());
            // Thirty days in milliseconds is 30 × 86,400,000 = 2,592,000,000. That is above the
            // int maximum of 2,147,483,647, so the long cast is needed for the multiplication not
            // to overflow.
            long expriteTime = System.currentTimeMillis() + ((long) 30 * (24 * 60 * 60 * 1000));
            String expritetime = (new Date(expriteTime)).toGMTString();

            cookies = cookies + ";expires=" + (expritetime);// cookies截止时间
            cookies = cookies + ";domain=" + ".qq.com";// 写的域名
            cookies = cookies + ";path=/";

            cookieManager.setCookie(".qq.com", cookies);// 添加cookie操作
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Goes back only while the view is visible.
     */
    @Override
    public void goBack() {
        if(isShow() && getWebView() != null) {
            getWebView().goBack();
        }
    }

    @Override
    public boolean isShow() {
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false when no view exists.
     */
    @Override
    public boolean canGoBack() {
        WebView theWebView = getWebView();

        return theWebView != null?theWebView.canGoBack():false;
    }

    /**
     * Clears the back history and the cache. The false argument leaves cache files on disk.
     */
    private void cleanUp() {
        WebView theWebView = getWebView();

        if (null != theWebView) {
            theWebView.clearHistory();
            theWebView.clearCache(false);
        }
    }

    /**
     * Loads the blank page that processCommands treats as the end of a close, and makes the
     * background transparent.
     */
    void showBlank() {
        if (webView != null) {
            Logger.d("Pandora WebView", "Track Load about:blank");
            webView.loadUrl("about:blank");
            webView.setBackgroundColor(0);
        }
    }

    /**
     * Queued like opens, so a close issued before a pending open has started cancels that open
     * instead of running.
     */
    @Override
    public void close() {
        enqueueCommand(new CloseCommand());
    }

    /**
     * Hides and detaches the view, then releases and destroys it. All exceptions are swallowed. In
     * Activity mode it also finishes the host Activity.
     */
    @Override
    public void uninitiated() {
		try {
			cleanUp();
			WebView theWebView = getWebView();
			if (theWebView != null) {
				try {
					Logger.d("Pandora WebView", "Uninitialize, Should Remove View");

					setWebViewVisibility(View.GONE);

                    if (useWindowManger) {
						windowManager.removeView(webView);
					} else {
						if(layout != null) {
							layout.removeAllViews();
						}
					}
				} catch (IllegalStateException e) {

				} catch (IllegalArgumentException e) {
				}

				// Clients are removed before showBlank, so the blank load no longer reaches
				// onPageFinished or the command queue.
				theWebView.setWebChromeClient(null);
				theWebView.setWebViewClient(null);
				showBlank();
				theWebView.pauseTimers();
				theWebView.freeMemory();
				theWebView.removeAllViews();
				theWebView.setTag(null);
				theWebView.clearHistory();
				theWebView.clearCache(false);

				// The memory trim runs only when the SDK exposes its extension object.
				if(theWebView.getX5WebViewExtension() != null) {
					theWebView.getX5WebViewExtension().trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
				}

				theWebView.destroy();
				System.gc();

                // In Activity mode the hosting Activity is finished as well. If the context is not
                // an Activity, the method returns here before webView is cleared.
                if(!useWindowManger) {
                    Activity activity = getWebViewActivity();
                    if(activity == null) {
                        return;
                    }
                    activity.finish();
                }

				System.gc();
				webView = null;
			}
		} catch (Exception ex) {
		}
    }

    /**
     * Passes the message to the current view through the chrome client. It does nothing when no
     * view exists.
     */
    @Override
    public void writeMessage(String message) {
        if (getWebView() != null) {
            PandoraWebChromeClient.writeMessage(getWebView(), message);
        }
    }

	@Override
	public void hide() {
		setWebViewVisibility(View.GONE);
	}

	@Override
	public void show() {
		setWebViewVisibility(View.VISIBLE);
	}

	/**
	 * Hands the info to the chrome client, which keeps it across opens.
	 */
	@Override
	public void setInfo(String info) {
		chromeClient.setInitialInfo(info);
	}

	/**
	 * The first argument becomes the container width and the second its height.
	 */
	@Override
	public void setScreenDimension(int weight, int height) {
		screenWidth = weight;
		screenHeight = height;
	}

	private WebView getWebView() {
        return this.webView;
    }
}
