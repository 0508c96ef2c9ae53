package com.brinedor.weather.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test host piece, not app code: Robolectric's AppWidgetManager lacks the provider-wide
 * updateAppWidget(ComponentName, RemoteViews). As Android does, it hands the update to every
 * widget of that provider. Named in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
