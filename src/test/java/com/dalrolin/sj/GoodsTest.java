package com.dalrolin.sj;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fragment.DishesManagerFragment;

import static org.robolectric.Shadows.shadowOf;

/** Logs in as LoginActivity saves the login, starts the goods screens as the store-operation tab does. */
public abstract class GoodsTest extends ServerTest {
    protected String shoptype = "0";
    protected ActivityController<DishesManagerActivity> manager;

    @Before
    public void loggedIn() {
        logIn(shoptype);
    }

    /** A shop of another type: the server's shop and the saved login agree. */
    protected void shopType(String type) {
        shoptype = type;
        shop().addProperty("shoptype", type);
        logIn(type);
    }

    protected DishesManagerActivity startManager() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishesManagerActivity.class).putExtra("type", shoptype);
        manager = Robolectric.buildActivity(DishesManagerActivity.class, intent).setup();
        waitForReplies();
        return manager.get();
    }

    /** Back on the goods screen after another screen closed. */
    protected DishesManagerActivity backToManager() throws InterruptedException {
        manager.pause().stop().restart().resume();
        waitForReplies();
        return manager.get();
    }

    /** Starts the activity the screen started last, with its intent. */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T a = Robolectric.buildActivity(type, intent).setup().get();
        waitForReplies();
        return a;
    }

    /** Lays a list out so its rows exist, and answers the row at the adapter position. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The goods list of the fragment now shown. */
    protected static ListView goodsList(DishesManagerActivity a) {
        DishesManagerFragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DishesManagerFragment && !f.isHidden()) {
                shown = (DishesManagerFragment) f;
            }
        }
        return (ListView) shown.getView().findViewById(R.id.lv_dishes);
    }
}
