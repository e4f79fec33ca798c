/*
 * An abstract host activity for a game view. The first instance does the full setup: it goes edge
 * to edge with hidden system bars, and it warns if the "Do not keep activities" setting is on. It
 * then wraps the subclass's view in a RelativeLayout, forwards safe-area insets to the view's
 * renderer, and copies push data from the launch intent into ZPushes. A static flag marks that
 * this main instance exists. Any later instance either sets ZView.openShop and finishes, or ends
 * the process. The main instance forwards lifecycle calls to the view, posts matching events
 * through ZRootEvents.GetInternal().Shared(), and ends the process when it is destroyed.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import com.zaldelix.zframework.pushes.ZPushes;
import com.zaldelix.zframework.utils.ZLog;
import com.zf.modules.device.ZSystemInfo;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;

import java.util.Map;
import java.util.TreeMap;

public abstract class ZActivity extends FragmentActivity
{
	/**
	 * Assigned only in onCreate of the main instance, so it stays null in a secondary instance.
	 */
	public ZView view;
	/**
	 * True only for the instance that ran the full setup in onCreate; it guards all forwarding to
	 * the view and every event post.
	 */
	private boolean isMainActivity = false;
	/**
	 * Intent extra key; a value of "true" makes a secondary instance set ZView.openShop instead of
	 * ending the process.
	 */
	public static final String SHOP_KEY = "openShop";
	private static final String TAG = "ZActivity";


	/**
	 * Static, so it is shared by every instance in the process, and it is never cleared. Because
	 * the main instance's onDestroy ends the process, the next launch starts with it false again.
	 */
	private static boolean main = false;
	/**
	 * Runs pending finalizers and then exits the whole process with status 0, not just this
	 * activity.
	 */
	private void forceFinish() {
		System.runFinalization();
		System.exit(0);
	}

	/**
	 * Set by setFullScreen; callers check for null because it is unset until then.
	 */
	private Runnable immersiveRunnable = null;

	/**
	 * Picks which intent supplies push data. The activity's own intent wins if it is a different
	 * object still flagged hasUnhandledPush. Otherwise the given intent is used only if isPush is
	 * true, else nothing is read. Example: onNewIntent passes a non-push intent while getIntent()
	 * still has hasUnhandledPush=true, so the launch intent is read.
	 */
	private void readIntentData(Intent intent)
	{
		// check for unhandled pushes first
		Intent currentIntent = getIntent();
		if (currentIntent != intent && currentIntent.getBooleanExtra("hasUnhandledPush", false) == true)
		{
			intent = currentIntent;
		}
		else if (intent.getBooleanExtra("isPush", false) != true)
		{
			intent = null;
		}

		if (intent != null)
		{
			// Missing extras fall back to None's ordinal and -1. Title and message may come back
			// null here, unlike the reset branch, which stores "".
			ZPushes.pushType  = intent.getIntExtra("pushType", ZPushes.PushType.None.ordinal());
			ZPushes.pushId    = intent.getIntExtra("requestCode", -1);
			ZPushes.pushTitle = intent.getStringExtra("title");
			ZPushes.pushMessage = intent.getStringExtra("message");
			
			// Marks this intent consumed, so a later call does not read it again through the first
			// branch.
			intent.putExtra("hasUnhandledPush", false);
		}
		else
		{
			// No push intent: reset all four ZPushes fields to their empty values.
			ZPushes.pushType  = ZPushes.PushType.None.ordinal();
			ZPushes.pushId    = -1;
			ZPushes.pushTitle   = "";
			ZPushes.pushMessage = "";
		}
	}

	/**
	 * Lets content draw behind the system bars and the cutout, hides the bars, and stores how to
	 * hide them again. It runs in onCreate and on every onResume, each time replacing
	 * immersiveRunnable.
	 */
	@SuppressLint("InlinedApi")
	private void setFullScreen() {
		Window window = getWindow();
		// Content is laid out under the bars; the inset listener set in onCreate supplies the safe
		// area instead.
		WindowCompat.setDecorFitsSystemWindows(window, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			// API 30 and up may draw into the cutout on every edge; API 28 and 29 use the short
			// edges only.
			attributes.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
					? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
					: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(attributes);
		}

		// Transparent bar colours are set only below API 35.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}

		// Stops the system from adding a contrast scrim behind the now-transparent bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			window.setStatusBarContrastEnforced(false);
			window.setNavigationBarContrastEnforced(false);
		}

		final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
		// show transient bars by swipe
		controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

		// Kept so later callers can re-hide the bars without redoing the window setup.
		immersiveRunnable = new Runnable() {
			@Override
			public void run()
			{
				controller.hide(WindowInsetsCompat.Type.systemBars());
			}
		};

		immersiveRunnable.run();
	}

	/**
	 * Chooses a language by exact match of ZSystemInfo.getLocaleStatic() against the title keys,
	 * falling back to "en". For example, "de" gives German, while "pt" is not a key and gives
	 * English. Both maps share the same keys, so the chosen message is always present. The dialog
	 * appears only when the global always-finish-activities setting is non-zero.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void tryShowDontKeepActivitiesPopup()
	{
		Map<String, String> titles = new TreeMap<String, String>();
		titles.put("en", "Warning");
		titles.put("ru", "Внимание");
		titles.put("fr", "Attention ");
		titles.put("de", "Warnung");
		titles.put("ko", "경고");
		titles.put("zh", "警告");
		titles.put("ja", "警告");
		titles.put("es", "¡Advertencia!");
		titles.put("it", "Attenzione");
		titles.put("nl", "Let op");
		titles.put("br", "Aviso");
		titles.put("tr", "Uyarı");
		titles.put("he", "אזהרה");
		titles.put("ar", "تحذير");


		Map<String, String> messages = new TreeMap<String, String>();
		messages.put("en", "Please disable the \"Do not keep activities\" option in the device settings (Settings -> Developer options -> Do not keep activities).");
		messages.put("ru", "В настройках устройства выключите параметр «Не сохранять операции» (Настройки -> Параметры разработчика -> Не сохранять операции).");
		messages.put("fr", "Désactivez l'option \"Ne pas garder les activités\" dans les paramètres de l'appareil (Paramètres -> Options pour les développeurs -> Ne pas conserver activités).");
		messages.put("de", "Bitte deaktivieren Sie die \"Aktivitäten nicht beibehalten\"-Option in den Einstellungen des Geräts (Einstellungen -> Entwickleroptionen -> Aktionen nicht speichern).");
		messages.put("ko", "장치 설정에서 “액티비티 유지 안함” 옵션을 비활성화시키세요 (설정 -> 개발자 옵션 -> 액티비티 유지 안함)");
		messages.put("zh", "请在设备设置里取消“不要保存活动”选项 （设置－＞开发商选项－＞不要保存活动）。");
		messages.put("ja", "端末の設定の「アクティビティを保持しない」オプションを無効にしてください (「設定」→「開発者向けオプション」→「アクティビティを保持しない」)。");
		messages.put("es", "Deshabilita la opción \"No mantener actividades\" en los ajustes del dispositivo (Ajustes -> Opciones del desarrollo -> Destruir actividades).");
		messages.put("it", "Disattiva l'opzione \"Non conservare le attività\" nelle impostazioni del dispositivo (Impostazioni -> Opzioni sviluppatore -> Non conservare attività).");
		messages.put("nl", "Schakel de optie 'Activiteiten niet opslaan' uit in de apparaatinstellingen (Instellingen -> Opties voor ontwikkelaars -> Activiteiten niet opslaan).");
		messages.put("br", "Desative a opção \"Não manter atividades\" nas configurações do dispositivo (Configurações -> Opções do desenvolvedor -> Não manter atividades).");
		messages.put("tr", "Cihaz ayarlarında (Ayarlar -> Geliştirici seçenekleri -> Etkinlikleri saklama) \"Etkinlikleri saklama\" seçeneğini lütfen devre dışı bırakın.");
		messages.put("he", "בטל את האפשרות \"אל תשמור פעילויות\" בהגדרות המכשיר (הגדרות > אפשרויות מפתח > אל תשמור פעילויות).");
		messages.put("ar", "الرجاء تعطيل الخيار \"عدم الاحتفاظ بالأنشطة\" في إعدادات الجهاز (الإعدادات -> خيارات المطور -> عدم الاحتفاظ بالأنشطة).");

		String defaultLang = "en";
		String localeStatic = ZSystemInfo.getLocaleStatic();
		if (titles.containsKey(localeStatic)) {
			defaultLang = localeStatic;
		}

		// Reads 0 when the setting is absent, so no dialog is shown.
		int alwaysFinishActivities = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);

		if (alwaysFinishActivities != 0) {
			new AlertDialog.Builder(this)
					.setTitle(titles.get(defaultLang))
					.setMessage(messages.get(defaultLang))
					.setNeutralButton("Ok", null)
					.show();
		}
	}
	
	/**
	 * For request code 0, queues ZVideoActivity.nativePlaybackFinished through view.queueEvent
	 * rather than calling it here. Every result, including code 0, is then passed on to the view.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == 0)
		{
			view.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					ZVideoActivity.nativePlaybackFinished();
				}
			});
		}

		view.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ZLog.i(TAG, "blood-activity");
		
		// A main instance already exists, so this is a secondary launch.
		if (main)
		{
			ZLog.i(TAG, "destroing half-blood-activity");
			String openShop = getIntent().getStringExtra(ZActivity.SHOP_KEY);
			// The comparison is written this way round so a missing extra (null) simply fails it.
			if ("true".equals(openShop))
			{
				// Only this instance finishes; the main instance keeps running and picks up the
				// flag.
				ZView.openShop = true;
				finish();
			}
			else
			{	
				// Ends the whole process, including the main instance.
				forceFinish();
			}
		}
		else
		{
			setFullScreen();

			// When the system bars become visible (flags back to 0), hide them again.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
					{
						if (immersiveRunnable != null)
						{
							immersiveRunnable.run();
						}
					}
				}
			});

			tryShowDontKeepActivitiesPopup();

			// Set after setup starts, so every later launch in this process takes the secondary
			// branch.
			isMainActivity = true;
			main = true;
  
			RelativeLayout content = new RelativeLayout(this);

			view = createView(content);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			content.addView(view, params);

            // Passes the combined cutout and system-bar insets to the renderer as the safe area,
            // and returns the insets without consuming them.
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    int types = WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemBars();

                    view.renderer.setSafeAreaInsets(insets.getInsets(types));

                    return insets;
                }
            });

			readIntentData(getIntent());
			setContentView(content);
			// Asks for an inset pass now that the view is attached, so the renderer receives its
			// first safe area.
			ViewCompat.requestApplyInsets(view);

			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			ZRootEvents.GetInternal().Shared().post(new GameActivityOnCreateCalled());
		}	
	}

	/**
	 * Notifies the view and posts the destroy event before super.onDestroy. Afterwards it finishes
	 * the view's jobs and exits the process. A secondary instance only calls super.
	 */
	@Override
	protected void onDestroy()
	{
		if (isMainActivity)
		{
			ZLog.i(TAG, "blood-activity destroyed");

			view.onDestroy();

			ZRootEvents.GetInternal().Shared().post(new GameActivityOnDestroyCalled());
		}
		
		super.onDestroy();
		
		if (isMainActivity)
		{
			view.finishJobs();
			forceFinish();
		}
	}
	
	/**
	 * Re-hides the bars 500 ms after a dialog closes, posted on the decor view.
	 */
	public void onDialogDismiss() {
		if (immersiveRunnable != null) {
			getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
		}
	}

	/**
	 * Back, menu and search are consumed on key down; their actions run in onKeyUp. Volume keys
	 * schedule a re-hide after 500 ms and still reach super, so volume handling runs as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (immersiveRunnable != null) {
				getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Menu and back are routed to the view, search is swallowed, and all other keys go to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
			{
				view.onMenuPressed();
				return true;
			}

			case KeyEvent.KEYCODE_SEARCH:
			{
				return true;
			}

			case KeyEvent.KEYCODE_BACK:
			{
				view.onBackPressed();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * setIntent is not called, so getIntent() still returns the launch intent, which
	 * readIntentData compares against this one.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		readIntentData(intent);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		if (isMainActivity)
		{
			view.onPause();
			ZRootEvents.GetInternal().Shared().post(new GameActivityOnPauseCalled());
		}
	}

	/**
	 * super is not called; an empty bundle is ignored, and any other bundle goes to the view
	 * alone.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState.isEmpty())
		{
			return;
		}
		else
		{
			view.restoreState(savedInstanceState);
		}
	}

	/**
	 * Only the view writes to the bundle; super is not called.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		view.saveState(outState);
	}

	/**
	 * Returning false means no search UI is started.
	 */
	@Override
	public boolean onSearchRequested()
	{
		return false;
	}

	/**
	 * setFullScreen runs on every resume, including in a secondary instance, rebuilding the
	 * runnable and hiding the bars.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		setFullScreen();

		if (isMainActivity)
		{
			view.onResume();
			ViewCompat.requestApplyInsets(view);

			ZRootEvents.GetInternal().Shared().post(new GameActivityOnResumeCalled());
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (isMainActivity)
		{
			ZRootEvents.GetInternal().Shared().post(new GameActivityOnStartCalled());
		}
	}
	  
	@Override
	public void onStop()
	{
		super.onStop();

		if (isMainActivity)
		{
			ZRootEvents.GetInternal().Shared().post(new GameActivityOnStopCalled());
		}
	}

	/**
	 * On regaining focus, hides the bars again and re-requests insets. The view check covers a
	 * secondary instance, where the view is null.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && immersiveRunnable != null)
		{
			immersiveRunnable.run();

			if (view != null)
			{
				ViewCompat.requestApplyInsets(view);
			}
		}
	}

	/**
	 * Subclass hook called once, from onCreate of the main instance. It receives the root layout
	 * before the returned view is added to it.
	 */
	abstract protected ZView createView(RelativeLayout root);
}
