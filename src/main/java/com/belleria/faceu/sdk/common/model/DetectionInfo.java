package com.belleria.faceu.sdk.common.model;

/**
 * What a detection step found on a camera frame; OverlayView only keeps the latest one.
 */
public class DetectionInfo {
}
