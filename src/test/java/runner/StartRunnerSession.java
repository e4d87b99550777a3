package runner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host side of the start command: starts the manifest's launcher activity and plays the
 * device's part for the runner commands (dump, click, type, key, select, back, wait, screenshot, location, quit).
 * When the app starts another activity, the session moves to it, and hands a result back to
 * the activity that asked for one, as the device would. Run only through {@link StartRunner}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunnerSession {

    /** An activity on the session's back stack and the request code it was started with. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private ShadowActivity.IntentForResult pick;

    @Test
    public void run() throws Exception {
        DeviceKeyStore.install();
        // The device plays the app's sounds (the landing page's new-message sound); Robolectric needs their length.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        start(launch, -1);
        settle(200);

        String source = System.getProperty("runner.commands");
        try (BufferedReader in = source == null || source.isEmpty() || source.equals("-")
                ? new BufferedReader(new InputStreamReader(System.in))
                : new BufferedReader(new FileReader(source))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (!command(line)) {
                    break;
                }
                // A screen the command finished or started takes over before queued work runs.
                follow();
                settle(100);
            }
        }
    }

    private boolean command(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "quit":
                return false;
            case "dump":
                dump();
                break;
            case "click": {
                View v = find(parts[1]);
                // A label inside a list row stands for that row (tapped as the list's item).
                v = v instanceof AbsListView && labelled(v, parts[1].replace('_', ' ')) != null ? labelled(v, parts[1].replace('_', ' ')) : v;
                if (v instanceof DrawerLayout) {
                    ((DrawerLayout) v).openDrawer(GravityCompat.START, false);
                } else if (v != null && !v.isEnabled()) {
                    System.out.println(parts[1] + " is disabled");
                } else if (v != null && listOf(v) != null) {
                    // A row of a list: the list's item click, as a tap on the row.
                    AbsListView list = listOf(v);
                    int at = list.getPositionForView(v);
                    list.performItemClick(v, at, list.getItemIdAtPosition(at));
                } else if (v != null) {
                    // A tap lands on the view, or on the nearest enclosing view that takes taps.
                    View target = v;
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    (target.isClickable() ? target : v).performClick();
                } else if (!clickMenuItem(parts[1])) {
                    System.out.println("no view " + parts[1]);
                }
                break;
            }
            case "select": {
                // An item of a spinner (or other adapter view), by position.
                ((android.widget.AdapterView<?>) find(parts[1])).setSelection(Integer.parseInt(parts[2]));
                break;
            }
            case "type": {
                View v = textBox(find(parts[1]));
                if (v instanceof EditText) {
                    ((EditText) v).setText(parts.length > 2 ? parts[2] : "");
                } else if (spinner(v) != null) {
                    // A dropdown picks its first row that starts with the text.
                    AbsSpinner spinner = spinner(v);
                    for (int i = 0; i < spinner.getCount(); i++) {
                        if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(parts[2])) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                } else {
                    System.out.println("no text field " + parts[1]);
                }
                break;
            }
            case "key": {
                // A key pressed and released on a view, by its KeyEvent name without KEYCODE_.
                View v = find(parts[1]);
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[2]);
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "back": {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else if (current() != null) {
                    current().onBackPressed();
                }
                break;
            }
            case "scan":
                // A code read by the scanner on screen, as its camera would read it.
                if (!scan(current(), parts[1])) {
                    System.out.println("no scanner");
                }
                break;
            case "pick": {
                // The device's picker hands the screen that asked for content this file.
                android.net.Uri file = android.net.Uri.fromFile(new java.io.File(parts[1]));
                shadowOf(current().getContentResolver()).registerInputStream(file, new java.io.FileInputStream(parts[1]));
                shadowOf(current()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
                break;
            }
            case "open": {
                // A link tapped outside the app (in a mail): the device starts the activity whose
                // intent filter matches it; one on top launched singleTop gets it as a new intent.
                Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(parts[1]))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo match = current().getPackageManager().resolveActivity(link, 0);
                if (match != null && match.activityInfo.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                    link.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                RuntimeEnvironment.getApplication().startActivity(link);
                break;
            }
            case "wait":
                settle(Long.parseLong(parts[1]));
                break;
            case "screenshot":
                screenshot(parts[1]);
                break;
            case "location": {
                // The device's fix, with the location permissions granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                String[] at = parts[1].split(",");
                Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
                fix.setLatitude(Double.parseDouble(at[0]));
                fix.setLongitude(Double.parseDouble(at[1]));
                shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                        .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
                break;
            }
            default:
                System.out.println("unknown command " + parts[0]);
        }
        return current() != null;
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        if (!stack.isEmpty() && (current().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            stack.pop().controller.pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode));
        System.out.println("screen " + cls.getName());
    }

    /** Lets real time and the main looper run, following activities the app starts or ends. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        } while (System.currentTimeMillis() < end && current() != null);
    }

    /** The permission request the device last answered. */
    private ShadowActivity.PermissionsRequest answered;

    private void follow() throws ClassNotFoundException {
        Activity top = current();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        // A permission request is answered as the device's dialog does when the user allows it.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        Intent started;
        int requestCode = -1;
        if (next != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started = next.intent;
            requestCode = next.requestCode;
        } else {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (started != null && started.getComponent() == null) {
            // An implicit intent (a link): the activity whose intent filter matches it.
            ResolveInfo match = top.getPackageManager().resolveActivity(started, 0);
            if (match == null && next != null) {
                // A request no app answers here (the device's picker): the next "pick" answers it.
                pick = next;
            } else if (match == null) {
                System.out.println("no activity for " + started);
            } else {
                started.setClassName(match.activityInfo.packageName, match.activityInfo.name);
            }
        }
        if (started != null && started.getComponent() != null && (started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && top.getClass().getName().equals(started.getComponent().getClassName())) {
            // The activity on top is reused: it gets the intent as a new one.
            stack.peek().controller.newIntent(started);
            return;
        }
        if (started != null && started.getComponent() != null) {
            if ((started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
                clearFor(started);
            }
            start(started, requestCode);
            return;
        }
        if (top.isFinishing()) {
            Entry done = stack.pop();
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            done.controller.pause().stop().destroy();
            System.out.println("finished " + top.getClass().getName());
            if (!stack.isEmpty()) {
                Entry back = stack.peek();
                if (done.requestCode >= 0) {
                    shadowOf(back.controller.get()).receiveResult(new Intent(top, top.getClass()), resultCode, data);
                }
                back.controller.restart().start().resume();
                System.out.println("screen " + back.controller.get().getClass().getName());
            }
        }
    }

    private void clearFor(Intent started) {
        boolean clearTask = (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        String target = started.getComponent().getClassName();
        if (!clearTask && stack.stream().noneMatch(e -> e.controller.get().getClass().getName().equals(target))) {
            return;
        }
        while (!stack.isEmpty()) {
            Activity a = stack.peek().controller.get();
            if (!clearTask && a.getClass().getName().equals(target)) {
                break;
            }
            stack.pop().controller.pause().stop().destroy();
        }
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The dropdown in a view (a labelled dropdown field), or null. */
    private static AbsSpinner spinner(View v) {
        if (v instanceof AbsSpinner) {
            return (AbsSpinner) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsSpinner found = spinner(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text box in a view that holds one (a labelled input field), else the view. */
    private static View textBox(View v) {
        if (v instanceof ViewGroup && !(v instanceof EditText)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View box = textBox(((ViewGroup) v).getChildAt(i));
                if (box instanceof EditText) {
                    return box;
                }
            }
        }
        return v;
    }

    private View find(String name) throws InterruptedException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", pkg);
        if (id == 0) {
            id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            String text = name.replace('_', ' ');
            View label = labelled(root(), text);
            label = label != null ? label : scrollTo(current().getWindow().getDecorView(), list -> labelled(list, text));
            return label == null ? null : label.isClickable() || ((View) label.getParent()).isClickable() ? label : (View) label.getParent().getParent();
        }
        View v = shown(root(), id);
        v = v != null ? v : root().findViewById(id);
        v = v != null ? v : current().getWindow().getDecorView().findViewById(id);
        final int shownId = id;
        return v != null ? v : scrollTo(current().getWindow().getDecorView(), list -> list.findViewById(shownId));
    }

    /** A shown label (not a text box) with this text, or null. */
    private static View labelled(View v, String text) {
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view with this id that is shown (a hidden list row is skipped), or null. */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list whose row holds v, when no view on the way up to it takes taps itself; else null. */
    private static AbsListView listOf(View v) {
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return !v.isClickable() && v.getParent() instanceof AbsListView ? (AbsListView) v.getParent() : null;
    }

    /** Scrolls the card lists under v until the view (with an id, or a label) is laid out; null when none is. */
    private View scrollTo(View v, java.util.function.Function<View, View> in) throws InterruptedException {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                // A card that loads its rows when shown is given up to 200 ms.
                for (int t = 0; t < 10 && in.apply(list) == null; t++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                }
                View found = in.apply(list);
                if (found != null) {
                    return found;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = scrollTo(((ViewGroup) v).getChildAt(i), in);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A drawer (NavigationView) item or an options menu item with this id. */
    private boolean clickMenuItem(String name) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            return false;
        }
        NavigationView drawer = findDrawer(current().getWindow().getDecorView());
        if (drawer != null && drawer.getMenu().findItem(id) != null) {
            return drawer.getMenu().performIdentifierAction(id, 0);
        }
        return shadowOf(current()).clickMenuItem(id);
    }

    private static NavigationView findDrawer(View v) {
        if (v instanceof NavigationView) {
            return (NavigationView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NavigationView found = findDrawer(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Toasts shown when the last dump printed the latest one. */
    private int toastsDumped;

    private void dump() {
        System.out.println("screen " + current().getClass().getName());
        Dialog d = ShadowDialog.getLatestDialog();
        dump(current().getWindow().getDecorView(), 0);
        if (d != null && d.isShowing() && d.getWindow() != null) {
            System.out.println("dialog");
            dump(d.getWindow().getDecorView(), 1);
        }
        if (ShadowToast.shownToastCount() > toastsDumped) {
            toastsDumped = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            b.append("  ");
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        b.append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        }
        if (!id.isEmpty() || v instanceof TextView) {
            System.out.println(b);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }

    private void screenshot(String file) throws Exception {
        View v = root();
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** Hands a code to the scanner view's decoder callback on this screen, as a camera read does. */
    public static boolean scan(Activity screen, String code) throws Exception {
        View found = screen == null ? null : screen.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_surface);
        if (!(found instanceof com.journeyapps.barcodescanner.BarcodeView)) {
            return false;
        }
        java.lang.reflect.Field callback = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((com.journeyapps.barcodescanner.BarcodeCallback) callback.get(found)).barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result(code, null, null, com.google.zxing.BarcodeFormat.UPC_A), null));
        return true;
    }
}
