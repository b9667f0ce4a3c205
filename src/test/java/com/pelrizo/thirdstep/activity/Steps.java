/*
 * Builds a Profile only once its balance has loaded. Follows one of its entries by building the
 * started screen from the captured intent, since Robolectric does not launch it. Reads text and
 * list rows from an activity.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;
import com.pelrizo.TestSupport;

import org.robolectric.Robolectric;

/** Steps the Profile screens' tests share. */
final class Steps {

    private Steps() {
    }

    static Profile profile() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // An empty balance means the wallet request has not answered yet; entries such as withdraw
        // pass that balance on.
        TestSupport.waitUntil(() -> text(profile, R.id.tv_balance).length() > 0);
        return profile;
    }

    /** Taps the Profile entry and starts the screen it asks for, as Android would. */
    static <T extends Activity> T open(int entry, Class<T> screen) {
        Profile profile = profile();
        profile.findViewById(entry).performClick();
        Intent next = TestSupport.nextStarted(profile);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String text(Activity a, int id) {
        return TestSupport.text(a.getWindow().getDecorView(), id);
    }

    static int count(Activity a, int list) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(list)).getAdapter();
        // A list whose adapter is not set yet counts as empty, so polling loops can call this
        // before data arrives.
        return ad == null ? 0 : ad.getItemCount();
    }

    /** The row the list's adapter makes for a position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        RecyclerView.Adapter ad = rv.getAdapter();
        // Creating and binding a holder straight from the adapter reads a row even when the
        // RecyclerView has not laid it out, such as one past the visible area.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(position));
        ad.bindViewHolder(h, position);
        return h.itemView;
    }
}
