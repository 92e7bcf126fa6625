/*
 * Stand-in for the Android device that the app runs on: Robolectric is the host. It starts the
 * backend stand-in, points the app at it, registers the store's billing service stand-in as a
 * device's store would be, launches the launcher activity, lets the app's own timers and requests
 * run by idling the main looper and moving the clock, follows each activity the app starts, and
 * writes a PNG of every screen it reaches into target/screens/. It asserts and taps nothing; the
 * person running it may hand it steps with -Dinput=FILE, one a line:
 *   click ID          a click on the shown view with that id name (R.id.ID, else android.R.id.ID: a
 *                     dialog's button1, button2) on the front screen or dialog
 *   tab N             selects tab N of the first TabLayout on the screen
 *   type ID TEXT      puts TEXT into the EditText with that id
 *   item ID N         a tap on the middle of row N of the RecyclerView with that id
 *   hold ID N         a long press on row N of the RecyclerView with that id
 *   drag ID X1 Y1 X2 Y2  a finger drawn across the view with that id, in pixels of the view
 *   back              the back key
 *   pick FILE         answers the app's pending request to another app (a gallery pick) with FILE
 *   grant / deny      answers the app's last permission request
 *   wait S            S seconds more of the device's time
 * Run: mvn -B test -Dtest=DeviceHost [-Dinput=steps.txt] [-Dlogcat] (the app's log on the console)
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class DeviceHost {
    private static final String LAUNCHER = "com.talvabex.cpbackgroundchanger.ui.activity.SplashActivity";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** For each activity on the stack, the activity that started it and the intent it used. */
    private final Deque<Object[]> callers = new ArrayDeque<>();
    private Object[] outside;
    private final File screens = new File("target/screens");
    private int shot;
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        if (System.getProperty("logcat") != null) ShadowLog.stream = System.out;
        BackendServer backend = new BackendServer(0);
        System.setProperty("backend.url", backend.url());
        screens.mkdirs();
        StoreBilling.register(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LAUNCHER));
        open(launch);
        run(10);
        String input = System.getProperty("input");
        List<String> steps = input == null ? new ArrayList<>() : Files.readAllLines(Paths.get(input));
        for (String step : steps) {
            if (step.trim().isEmpty() || step.startsWith("#")) continue;
            System.out.println("step: " + step);
            String[] words = step.trim().split(" ", 3);
            perform(words);
            // After a step the device runs 4 s of its clock, or as long as a wait asks.
            run(words[0].equals("wait") ? Integer.parseInt(words[1]) : 4);
        }
        backend.stop();
    }

    /** Lets the device run for the given seconds of its clock, following activities and dialogs. */
    private void run(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                if (front() != null && !front().isFinishing()) save(front(), null);
                open(next);
            } else if (front() != null && front().isFinishing()) {
                close();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
                lastDialog = dialog;
                idle(20);
                save(front(), dialog);
            }
        }
        if (front() != null) save(front(), null);
    }

    private void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    private Activity front() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("intent outside the app: " + intent);
            outside = new Object[]{front(), intent};
            return;
        }
        Activity caller = front();
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
            if (front().isFinishing()) {
                stack.pop().destroy();
                callers.pop();
                caller = null;
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        callers.push(new Object[]{caller, intent});
        System.out.println("activity: " + component.getShortClassName());
        idle(30);
        save(front(), null);
    }

    private void close() throws Exception {
        Activity closing = front();
        stack.pop().pause().stop().destroy();
        Object[] caller = callers.pop();
        if (!stack.isEmpty()) {
            if (caller[0] == front()) answer(caller, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
            stack.peek().restart().resume();
            System.out.println("back to: " + front().getClass().getSimpleName());
            idle(20);
            save(front(), null);
        }
    }

    private void perform(String[] step) throws Exception {
        View root = lastDialog != null && lastDialog.isShowing() ? lastDialog.getWindow().getDecorView()
                : front().getWindow().getDecorView();
        switch (step[0]) {
            case "click":
                find(root, step[1]).performClick();
                break;
            case "tab":
                TabLayout tabs = first(root, TabLayout.class);
                tabs.getTabAt(Integer.parseInt(step[1])).select();
                break;
            case "type":
                ((EditText) find(root, step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "item":
            case "hold":
                RecyclerView list = (RecyclerView) find(root, step[1]);
                View row = list.findViewHolderForAdapterPosition(Integer.parseInt(step[2])).itemView;
                if (step[0].equals("hold")) {
                    row.performLongClick();
                    break;
                }
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "drag":
                View surface = find(root, step[1]);
                String[] points = step[2].split(" ");
                float x1 = Float.parseFloat(points[0]), y1 = Float.parseFloat(points[1]);
                float x2 = Float.parseFloat(points[2]), y2 = Float.parseFloat(points[3]);
                long time = android.os.SystemClock.uptimeMillis();
                surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
                for (int i = 1; i <= 10; i++) {
                    surface.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE,
                            x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
                }
                surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x2, y2, 0));
                break;
            case "pick":
                if (outside != null) answer(outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(step[1]))));
                outside = null;
                break;
            case "grant":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadowOf(front()).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, step[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (step[0].equals("grant")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                front().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "back":
                if (lastDialog != null && lastDialog.isShowing()) lastDialog.onBackPressed();
                else front().onBackPressed();
                break;
            case "wait":
                break;
            default:
                System.out.println("unknown step: " + step[0]);
        }
    }

    /** Hands a result to the activity that asked for it, as the device does when the other finishes. */
    private static void answer(Object[] caller, int resultCode, Intent data) {
        try {
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], resultCode, data);
        } catch (RuntimeException notForResult) {
            // the intent was not started for a result
        }
    }

    private View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) id = root.getResources().getIdentifier(idName, "id", "android");
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View view : found) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) return view;
        }
        if (found.isEmpty()) throw new IllegalArgumentException("no view " + idName + " on this screen");
        return found.get(0);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void save(Activity activity, Dialog dialog) throws Exception {
        View view = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String name = String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(),
                dialog != null ? "-dialog" : "");
        File file = new File(screens, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
