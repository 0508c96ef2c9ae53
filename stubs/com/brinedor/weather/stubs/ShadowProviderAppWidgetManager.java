package com.brinedor.weather.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test host piece, not app code: Robolectric's AppWidgetManager lacks the provider-wide
 * updateAppWidget(ComponentName, RemoteViews) and partiallyUpdateAppWidget. As Android does, the
 * first hands the update to every widget of that provider, and a partial update is merged into
 * the widget's current views. Named in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            views.reapply(getViewFor(id).getContext(), getViewFor(id));
        }
    }
}
