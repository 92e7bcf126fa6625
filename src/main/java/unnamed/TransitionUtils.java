/*
 * Builds the shared-element pairs for a scene transition: the window's status bar and navigation
 * bar backgrounds, each paired with its own transition name, followed by any extra pairs. Bars
 * missing from the decor view are skipped.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TransitionUtils {
    /**
     * Skips a null view, so an absent system bar adds no pair.
     */
    private static void addTransitionView(View view, List<Pair> pairs) {
        if (view == null) {
            return;
        }
        pairs.add(new Pair(view, view.getTransitionName()));
    }

    /**
     * With both bars present and no extras, this returns 2 pairs. A single null extra is treated
     * the same as no extras.
     */
    public static Pair<View, String>[] makeTransitionPairs(@NonNull Activity activity, @Nullable Pair... extraPairs) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = decor.findViewById(android.R.id.statusBarBackground);
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        List<Pair> pairs = new ArrayList<>(3);
        addTransitionView(statusBar, pairs);
        addTransitionView(navBar, pairs);
        if (extraPairs.length == 1 && extraPairs[0] == null) {
            return (Pair<View, String>[]) pairs.toArray(new Pair[pairs.size()]);
        }
        pairs.addAll(Arrays.asList(extraPairs));
        return (Pair<View, String>[]) pairs.toArray(new Pair[pairs.size()]);
    }
}
