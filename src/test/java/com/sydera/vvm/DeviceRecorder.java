package com.sydera.vvm;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's recorder: writes the file the app records into (its own path as the sound, so each
 * recording differs), and keeps the recorder the app started last.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    public static MediaRecorder last;

    @RealObject
    private MediaRecorder recorder;

    @Implementation
    @Override
    protected void start() {
        super.start();
        last = recorder;
        try {
            Files.write(Paths.get(getOutputPath()), getOutputPath().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
