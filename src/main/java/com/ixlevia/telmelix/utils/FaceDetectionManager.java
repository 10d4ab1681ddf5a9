/*
 * Finds faces in bitmaps with the Google Play services Vision face detector and reports one focus
 * point as fractions of the bitmap's width and height. detectFacesAsync copies the bitmap and
 * queues it on a one-thread executor. On that thread notifyListeners calls detectFaces and hands
 * the same point and face array to each live listener in list order. Listeners are held through
 * weak references, and cleared entries are pruned whenever addListener or removeListener walks the
 * list. The detector is built lazily on the first detectFaces call and reused after that.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.ixlevia.telmelix.core.AppCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

public class FaceDetectionManager {
	private static FaceDetectionManager instance;
	
	private FaceDetector detector;
	/**
	 * Iteration must hold this list's lock, because a synchronized list only guards its single
	 * calls. Each method here locks it around its loops.
	 */
	private final List<WeakReference<FaceDetectionListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<FaceDetectionListener>>());
	/**
	 * One core thread and one maximum thread with an unbounded queue, so queued detections run one
	 * at a time in submission order and none are rejected.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	public static FaceDetectionManager getInstance() {
		if (instance == null) {
			instance = new FaceDetectionManager();
		}
		return instance;
	}
	
	private FaceDetectionManager() { }
	
	/**
	 * Runs on the executor thread, so callbacks arrive there and not on the thread that called
	 * detectFacesAsync. Each listener gets the same point and the same face array. Exceptions from
	 * detection or from a listener are logged, and remaining listeners in that pass are skipped.
	 */
	private void notifyListeners(final Bitmap bitmap) {
		try {		
			SparseArray<Face> faces = new SparseArray<Face>();
			final PointF pointF = detectFaces(bitmap, faces);
			synchronized (listeners) {
				for (WeakReference<FaceDetectionListener> listenerRef : listeners) {
					if (listenerRef != null && listenerRef.get() != null) {
						listenerRef.get().onFaceDetected(pointF.x, pointF.y, faces);
					}
				}
			}
		} catch (Exception e) {
			Logger2.error(e, "::::Error detecting face:");
		}
	}
	
	/**
	 * A listener that is already registered is left where it is, so it is never added twice. With
	 * notifyFirst set it goes to the front and is called before the listeners already present.
	 */
	public void addListener(FaceDetectionListener listener, boolean notifyFirst) {
		synchronized (listeners) {
			Iterator<WeakReference<FaceDetectionListener>> it = listeners.iterator();
			while (it.hasNext()) {
				WeakReference<FaceDetectionListener> listenerRef = it.next();
				if (listenerRef == null || listenerRef.get() == null) {
					it.remove();
				}
				else if (listenerRef.get() == listener) {
					return;
				}
			}
			if (notifyFirst) {
				listeners.add(0, new WeakReference<>(listener));					
			}
			else {
				listeners.add(new WeakReference<>(listener));									
			}
		}
	}

	/**
	 * Returns (-1, -1) for a null or recycled bitmap, when no face is found, or when an exception
	 * is caught. Otherwise both coordinates are fractions of the bitmap size. Found faces are
	 * appended to facesArray under keys 0, 1, 2 and so on, so the caller gets them back.
	 */
	public PointF detectFaces(Bitmap bitmap, SparseArray<Face> facesArray) {
		PointF pointF = new PointF(-1, -1);
		
		try {
			// The detector needs the application context from AppCore. Tracking is off because
			// each frame is a separate still image.
			if (detector == null) {
				detector = new FaceDetector.Builder(AppCore.getAppContext())
						.setTrackingEnabled(false)
						.setLandmarkType(FaceDetector.ALL_LANDMARKS)
						.build();
			}
			
			if (bitmap == null || bitmap.isRecycled()) {
				return pointF;
			}
			
			Frame frame = new Frame.Builder().setBitmap(bitmap).build();
	        SparseArray<Face> detectedFaces = detector.detect(frame);
	        for (int i = 0; i < detectedFaces.size(); i++) {
	        	facesArray.append(i, detectedFaces.valueAt(i));
	        }
	        
			if (facesArray.size() == 0) {
				pointF = new PointF(-1, -1);
			} 
			else if (facesArray.size() == 1) {
				Face face = facesArray.valueAt(0);
				// The face centre is its top-left position plus half its size. For example, a face
				// at (100, 50) sized 200 by 100 on a 1000 by 500 bitmap has centre (200, 100),
				// which becomes (0.2, 0.2).
				float x = face.getPosition().x + face.getWidth() / 2.0f;
              	float y = face.getPosition().y + face.getHeight() / 2.0f;
		        pointF = new PointF(x / (float) bitmap.getWidth(), y / (float) bitmap.getHeight());				
			}
			else {
				// center of the bounding box around all face centers
				float bestX = bitmap.getWidth();
				float bestX1 = 0;
				float bestY = bitmap.getHeight();
				float bestY1 = 0;
				
				// The min values start at the bitmap size and the max values at 0, so the first
				// face centre replaces them.
				for (int i = 0; i < facesArray.size(); i++) {
					Face face = facesArray.valueAt(i);
	                float x = face.getPosition().x + face.getWidth() / 2.0f;
	                float y = face.getPosition().y + face.getHeight() / 2.0f;
	                
	                if (x < bestX) {
	                	bestX = x;
	                }

	                if (x > bestX1) {
	                	bestX1 = x;
	                }

	                if (y < bestY) {
	                	bestY = y;
	                }

	                if (y > bestY1) {
	                	bestY1 = y;
	                }
				}			
				// Example: face centres at x 100 and 300 and at y 100 and 200 on a 400 by 400
				// bitmap give ((100+300)/2/400, (100+200)/2/400) = (0.5, 0.375).
				pointF = new PointF((bestX + bestX1) / 2.0f / (float) bitmap.getWidth(), (bestY + bestY1) / 2.0f / bitmap.getHeight());
			}
		} catch (Exception e) {
			Logger2.error(e, "::::Error detecting face:");
		}
		return pointF;
	}

	public void detectFacesAsync(final Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				// The task works on a non-mutable copy, so later changes to the caller's bitmap,
				// or recycling it, do not reach the queued detection. If the copy fails or runs
				// out of memory, nothing is queued.
				final Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), false);
				if (copyBitmap == null)
					return;
								
				executor.execute(() -> notifyListeners(copyBitmap));
			} catch (OutOfMemoryError e) {
				Logger2.warn(e, "::::Error copy bitmap:");
			} catch (NullPointerException e) {
				Logger2.log(e);
			}
		}
	}

	/**
	 * Removes every entry that refers to l, and also every cleared reference.
	 */
	public void removeListener(FaceDetectionListener l) {
		synchronized (listeners) {
			Iterator<WeakReference<FaceDetectionListener>> it = listeners.iterator();
			while (it.hasNext()) {
				WeakReference<FaceDetectionListener> listenerRef = it.next();
				if (listenerRef == null || listenerRef.get() == null || listenerRef.get() == l) {
					it.remove();
				}
			}
		}
	}

	/**
	 * x and y are the fractions from detectFaces, or -1 when no face was found.
	 */
	public interface FaceDetectionListener {
		void onFaceDetected(float x, float y, SparseArray<Face> faces);
	}
}
