/*
 * Instead of asserting, this test prints the start screen as an indented text tree. Once
 * categories have loaded it walks the content view, then reports whether a dialog is showing, the
 * category count and MyApps.phoneId.
 */
package com.dorretor.wim;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.MyApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: opens the launcher activity under Robolectric, against the backend
 * stand-in, and prints what the first screen shows.
 */
@RunWith(AppRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Env.start();
        Accueil a = Robolectric.buildActivity(Accueil.class).setup().get();
        // Waiting for the categories means the first server exchange is done, so the printed
        // screen and counts include its results.
        Env.waitFor(() -> !MyApps.categoryList.isEmpty());
        System.out.println("== " + a.getString(R.string.app_name) + " start screen ==");
        print(a.findViewById(android.R.id.content), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(dialog != null && dialog.isShowing() ? "dialog shown" : "no dialog");
        System.out.println("categories from the server: " + MyApps.categoryList.size() + ", phone id stored: " + MyApps.phoneId);
    }

    /**
     * Walks the views depth first, two spaces deeper per level, and an invisible view hides its
     * whole subtree. TextViews with text print in brackets, other clickable views print their
     * resource entry name, and " (tap)" marks any click listener.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + "[" + ((TextView) view).getText() + "]" + (view.hasOnClickListeners() ? " (tap)" : ""));
        else if (view.hasOnClickListeners())
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " (tap)");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
