// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API): a plain support fragment with a plain view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (OnMapReadyCallback callback : waiting) {
            answer(callback);
        }
        waiting.clear();
    }

    /** Answers on the main looper once the fragment is attached, always with this fragment's one map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Callable from any thread here, whereas the real method throws IllegalStateException when
        // called off the main thread.
        if (isAdded()) {
            answer(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void answer(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getContext().getApplicationContext(), this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
