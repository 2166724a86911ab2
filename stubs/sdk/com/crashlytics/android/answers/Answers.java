// Stand-in for Answers (Fabric): logCustom records each event (readable in Answers.events) and logs it.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    public static final List<CustomEvent> events = new ArrayList<>();
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        synchronized (events) {
            events.add(event);
        }
        Log.i("Answers", event.toString());
    }
}
