package com.elravia.ritter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.EditText;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerServerAPI;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

/**
 * Starts the app as Android does (RitterApplication, then MainActivity with the permission answer)
 * and drives it as a user: taps on the view models the layouts bind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;

  private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
  static {
    PrintStream out = System.out;
    System.setOut(new PrintStream(new OutputStream() {
      @Override
      public void write(int b) {
        out.write(b);
        synchronized (log) {
          log.write(b);
        }
      }
    }, true));
  }

  /** The server stand-in on the port the build points the app at. */
  protected static void startServer() {
    try {
      AppServer.start(AppServer.DEFAULT_PORT);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The last validate code the server stand-in printed for the account, as a user reads it. */
  protected static String validateCode(String account) {
    String text;
    synchronized (log) {
      text = log.toString();
    }
    Matcher matcher = Pattern.compile("validate code for " + Pattern.quote(account) + ": (\\d+)").matcher(text);
    String code = null;
    while (matcher.find()) code = matcher.group(1);
    return code;
  }

  protected static String lastToast() {
    return ShadowToast.getTextOfLatestToast();
  }

  protected MainActivity start() {
    // A new process: the shared editor is made anew for this activity, as at a cold start.
    StoreManagerEditor.editor = null;
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    idle(2000);
    return activity;
  }

  /** Lets this test's background work (requests, sync, saves) end before the next test starts. */
  @After
  public void letBackgroundWorkEnd() {
    if (activity != null) settle(500);
  }

  /** Starts the app and agrees to the terms, as a user does on the first start. */
  protected MainActivity startAgreed() {
    start();
    tap(topPage(), "onTapAgree");
    return activity;
  }

  /** Closes this activity and starts the app again, as a user does the next day. */
  protected MainActivity restart() {
    controller.pause().stop().destroy();
    return start();
  }

  /** Signs in on the server stand-in, as the sign-in page's chain does. */
  protected void signIn(String account, String password) {
    startServer();
    boolean[] done = new boolean[1];
    new TaskChain().then(StoreManagerServerAPI.Actions.signIn(account, password))
        .then(StoreManagerServerAPI.Actions.fetchAccountInfo())
        .then(new Task() {
          @Override
          protected Object run(Object input) {
            done[0] = true;
            return null;
          }
        }).run();
    waitFor(() -> done[0]);
  }

  /** Waits up to ten seconds for background work to bring the condition about. */
  protected void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) settle(50);
    idle(500);
  }

  protected void type(View root, int id, String text) {
    ((EditText) root.findViewById(id)).setText(text);
    idle(100);
  }

  protected void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Waits for background threads (TaskChain, COS, workers) while the main looper runs. */
  protected void settle(long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      idle(50);
    }
  }

  protected ViewGroup pageContainer() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return (ViewGroup) content.getChildAt(0);
  }

  protected Page page(int index) {
    return (Page) pageContainer().getChildAt(index);
  }

  protected Page topPage() {
    ViewGroup container = pageContainer();
    return (Page) container.getChildAt(container.getChildCount() - 1);
  }

  protected <T extends View> List<T> findAll(View root, Class<T> type) {
    List<T> found = new ArrayList<>();
    collect(root, type, found);
    return found;
  }

  private <T extends View> void collect(View view, Class<T> type, List<T> found) {
    if (type.isInstance(view)) found.add(type.cast(view));
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
    }
  }

  protected <T extends View> T find(View root, Class<T> type) {
    List<T> found = findAll(root, type);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The first view model of the type among the children of parent, as the layouts nest them. */
  protected <T extends ViewModel> T childOf(ViewModel parent, Class<T> type) {
    try {
      Field field = ViewModel.class.getDeclaredField("childVMs");
      field.setAccessible(true);
      for (Object child : (Iterable<?>) field.get(parent)) {
        if (type.isInstance(child)) return type.cast(child);
        T found = childOf((ViewModel) child, type);
        if (found != null) return found;
      }
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    return null;
  }

  /** The shown view model under root whose tap the layout binds to the handler. */
  protected ViewModel bound(View root, String event, String handler) {
    for (ViewModel vm : findAll(root, ViewModel.class)) {
      if (vm.isShown() && handler.equals(directiveValue(vm, event))) return vm;
    }
    throw new AssertionError("no shown view bound to " + event + "=" + handler);
  }

  protected void tap(View root, String handler) {
    tap(bound(root, "tap", handler));
  }

  /** A finger down and up on the view, as a user taps it. */
  protected void tap(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    idle(1000);
  }

  protected void longTouch(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    idle(1000);
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
    idle(1000);
  }

  protected void back() {
    activity.onBackPressed();
    idle(1000);
  }

  /** Calls a view model's own method, as a layout binding does. */
  protected Object call(Object target, String method, Object... args) {
    try {
      for (Method m : target.getClass().getDeclaredMethods()) {
        if (m.getName().equals(method) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          Object result = m.invoke(target, args);
          idle(1000);
          return result;
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    throw new AssertionError("no method " + method);
  }

  private static String directiveValue(ViewModel vm, String event) {
    try {
      Field setField = ViewModel.class.getDeclaredField("directiveSet");
      setField.setAccessible(true);
      for (Object directive : (Iterable<?>) setField.get(vm)) {
        Class<?> base = com.cysatix.redroid.viewmodel.directive.base.Directive.class;
        Field name = base.getDeclaredField("name");
        Field value = base.getDeclaredField("value");
        name.setAccessible(true);
        value.setAccessible(true);
        if (directive.getClass().getSimpleName().equals("DirectiveEventTouch")
            && event.equals(name.get(directive))) {
          return (String) value.get(directive);
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    return null;
  }
}
