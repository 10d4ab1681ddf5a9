/*
 * Static per-pixel colour adjustments that rewrite an array of packed 0xAARRGGBB ints in place,
 * each scaled by a float intensity. Every method unpacks red, green and blue and tests a condition
 * on them. For each pixel that passes, it shifts one or more channels by a computed amount, clamps
 * the result and writes the pixel back with alpha forced to 0xFF. Most methods come in pairs that
 * add or subtract the same amount. The class keeps no state, so the methods can be called in any
 * order, and their changes build up in whatever array they are given.
 */
package com.ixlevia.telmelix.algorithm;

public class ColorEffects {

	/**
	 * Changes green only where blue exceeds red. When red is below 32, green moves toward 80% of
	 * blue: r=10, g=50, b=200 at intensity 0.5 gives 0.5*(160-50)=55, so green becomes 105. If
	 * green already lies between 0.8*b and b, that delta is negative and green drops. When red is
	 * 32 or more, green gains (b - 0.5r)*0.3*intensity: r=100, g=80, b=200 at intensity 1 adds 45.
	 */
	public static void addWarmTint(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_g;
		double delta_g;
		double del1 = intensity * 0.3;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			// Channels are bits 16-23, 8-15 and 0-7 of the packed int. The alpha byte is not read,
			// and every rewritten pixel gets alpha 0xFF.
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
			
			// Pixels whose blue is not above red are skipped entirely, so they also keep their
			// original alpha.
			if (b > r) {
				if (r < 32) {
					if (g < b) {
						delta_g = intensity * (b * 0.8 - g);
						new_g = g + (int) delta_g;
					} else {//delta green = 0
						new_g = g;	
					}
				} else {//blue must be greater red
					delta_g = (b * 1f - r * 0.5f) * del1;
					new_g = g + (int) delta_g;
				}
				
				// Both bounds are clamped because the delta can be negative or large. The int cast
				// truncates toward zero.
				if (new_g > 255) new_g = 255;
				if (new_g < 0) new_g = 0;
				pixel = (0xff << 24) | (r << 16) | (new_g << 8) | b;
				pixels[i] = pixel;
				
			} 
		}		
	}
	
/**
 * Uses the same conditions and deltas as addWarmTint but subtracts them from green. The r=100,
 * g=80, b=200 case at intensity 1 drops green from 80 to 35.
 */
public static void subtractWarmTint(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_g;
	double delta_g;
	double del1 = intensity * 0.3;
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;
		
		if (b > r) {
			if (r < 32) {
				if (g < b) {
					delta_g = intensity * (b * 0.8 - g);
					new_g = g - (int) delta_g;
				} else {//delta green = 0
					new_g = g;	
				}
			} else {//blue must be greater red
				delta_g = (b * 1f - r * 0.5f) * del1;
				new_g = g - (int) delta_g;
			}
			
			if (new_g > 255) new_g = 255;
			if (new_g < 0) new_g = 0;
			pixel = (0xff << 24) | (r << 16) | (new_g << 8) | b;
			pixels[i] = pixel;
			
		} 
	}		
}

/**
 * Lifts all three channels of dark pixels, meaning every channel is below 128, by one shared
 * offset taken from the brightest channel m: |280 - 2*(255 - m)|, which equals |2m - 230|, times
 * intensity. The offset is 230 at m=0, falls to 0 at m=115 and rises to 24 at m=127, so near-black
 * pixels move most.
 */
public static void increaseDarkContrast(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double delta;
	double del1 = intensity * 1.0;
	double del2;
    boolean isBlack;
    int maxChannel = 0;
    
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

	    isBlack = (r < 128) && (b < 128) && (g < 128);
		
		// The nested ifs store 255 minus the largest channel. Ties fall through to the later
		// branch, which holds the same maximum.
		if (isBlack) {	
			if (r > g) {
				if (r > b) {
					maxChannel = 255 - r;
				} else {
					maxChannel = 255 - b;
				}
			} else {
				if (g > b) {
					maxChannel = 255 - g;
				} else {
					maxChannel = 255 - b;
				}
			}
			
			// Pixel (10,20,30) gives maxChannel 225, delta 280-450=-170 and abs 170. At intensity
			// 0.5 each channel gains 85, giving (95,105,115).
			delta = 280 - maxChannel - maxChannel;
			del2 =  Math.abs(delta) * del1;		
		    new_r = r + (int) del2;
		    new_g = g + (int) del2;
		    new_b = b + (int) del2;
		    
		    // Values above 255 are cut off so the shifted channel cannot spill into the
		    // neighbouring byte when repacked.
		    if (new_r > 255) new_r = 255;
		    if (new_g > 255) new_g = 255;
		    if (new_b > 255) new_b = 255;

		    pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
		    
		    pixels[i] = pixel;	
		} 
	}		
}

/**
 * Computes the same dark-pixel offset as increaseDarkContrast, subtracts it from all three
 * channels and clips at 0. Pixel (10,20,30) at intensity 0.5 loses 85 per channel and becomes
 * (0,0,0).
 */
public static void decreaseDarkContrast(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double delta;
	double del1 = intensity * 1.0;
	double del2;
    boolean isBlack;
    int maxChannel = 0;
    
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

	    isBlack = (r < 128) && (b < 128) && (g < 128);
		
		if (isBlack) {	
			if (r > g) {
				if (r > b) {
					maxChannel = 255 - r;
				} else {
					maxChannel = 255 - b;
				}
			} else {
				if (g > b) {
					maxChannel = 255 - g;
				} else {
					maxChannel = 255 - b;
				}
			}
			
			delta = 280 - maxChannel - maxChannel;
			del2 =  Math.abs(delta) * del1;		
		    new_r = r - (int) del2;
		    new_g = g - (int) del2;
		    new_b = b - (int) del2;
		    
		    if (new_r < 0) new_r = 0;
		    if (new_g < 0) new_g = 0;
		    if (new_b < 0) new_b = 0;

		    pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
		    
		    pixels[i] = pixel;	
		}
	}		
}
	/**
	 * Computes the same dark-pixel offset as increaseDarkContrast but adds it to red only, leaving
	 * green and blue unchanged. Pixel (10,20,30) at intensity 0.5 becomes (95,20,30).
	 */
	public static void addRedFromBlue(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_r;
		double delta;
		double del1 = intensity * 1.0;
		double del2;
		boolean isBlack;
		int maxChannel = 0;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
	
		    isBlack = (r < 128) && (b < 128) && (g < 128);
			
			if (isBlack) {
				if (r > g) {
					if (r > b) {
						maxChannel = 255 - r;
					} else {
						maxChannel = 255 - b;
					}
				} else {
					if (g > b) {
						maxChannel = 255 - g;
					} else {
						maxChannel = 255 - b;
					}
				}
				
				delta = 280 - maxChannel - maxChannel;
				delta = Math.abs(delta);
				del2 =  delta * del1;		
				new_r = r + (int) del2;
				if (new_r > 255) new_r = 255;
				
				pixel = (0xff << 24) | (new_r << 16) | (g << 8) | b;
				
				pixels[i] = pixel;	
			}

		}		
	}


	/**
	 * Subtracts the dark-pixel offset from red alone and clips at 0. Pixel (10,20,30) at intensity
	 * 0.5 becomes (0,20,30).
	 */
	public static void subtractRedFromBlue(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_r;
		double delta;
		double del1 = intensity * 1.0;
		double del2;
		boolean isBlack;
		int maxChannel = 0;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
	
		    isBlack = (r < 128) && (b < 128) && (g < 128);
			
			if (isBlack) {
				if (r > g) {
					if (r > b) {
						maxChannel = 255 - r;
					} else {
						maxChannel = 255 - b;
					}
				} else {
					if (g > b) {
						maxChannel = 255 - g;
					} else {
						maxChannel = 255 - b;
					}
				}
				
				delta = 280 - maxChannel - maxChannel;
				delta = Math.abs(delta);
				del2 =  delta * del1;		
				new_r = r - (int) del2;
				if (new_r < 0) new_r = 0;
				
				pixel = (0xff << 24) | (new_r << 16) | (g << 8) | b;
				
				pixels[i] = pixel;	
			}
		}		
	}
	
	/**
	 * Adds the dark-pixel offset to green alone and clips at 255. The isBlack test differs from
	 * the other dark-pixel methods only in operand order.
	 */
	public static void addGreenFromRed(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_g;
		double delta;
		double del1 = intensity * 1.0;
		double del2;
		boolean isBlack;
		int maxChannel = 0;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
	
		    isBlack = (g < 128) && (b < 128) && (r < 128);
			
			if (isBlack) {
				if (r > g) {
					if (r > b) {
						maxChannel = 255 - r;
					} else {
						maxChannel = 255 - b;
					}
				} else {
					if (g > b) {
						maxChannel = 255 - g;
					} else {
						maxChannel = 255 - b;
					}
				}
				
				delta = 280 - maxChannel - maxChannel;
				delta = Math.abs(delta);
				del2 =  delta * del1;		
				new_g = g + (int) del2;
				if (new_g > 255) new_g = 255;
				
				pixel = (0xff << 24) | (r << 16) | (new_g << 8) | b;
				
				pixels[i] = pixel;	
			}
		}		
	}


	/**
	 * Subtracts the dark-pixel offset from green alone and clips at 0.
	 */
	public static void subtractGreenFromRed(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_g;
		double delta;
		double del1 = intensity * 1.0;
		double del2;
		boolean isBlack;
		int maxChannel = 0;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
	
		    isBlack = (g < 128) && (b < 128) && (r < 128);
			
			if (isBlack) {
				if (r > g) {
					if (r > b) {
						maxChannel = 255 - r;
					} else {
						maxChannel = 255 - b;
					}
				} else {
					if (g > b) {
						maxChannel = 255 - g;
					} else {
						maxChannel = 255 - b;
					}
				}
				
				delta = 280 - maxChannel - maxChannel;
				delta = Math.abs(delta);
				del2 =  delta * del1;		
				new_g = g - (int) del2;
				if (new_g < 0) new_g = 0;
				
				pixel = (0xff << 24) | (r << 16) | (new_g << 8) | b;
				
				pixels[i] = pixel;	
			}
		}		
	}
	
	
	/**
	 * Adds the dark-pixel offset to blue alone and clips at 255. Pixel (10,20,30) at intensity 0.5
	 * becomes (10,20,115).
	 */
	public static void addBlueFromGreen(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_b;
		double delta;
		double del1 = intensity * 1.0;
		double del2;
		boolean isBlack;
		int maxChannel = 0;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
	
		    isBlack = (b < 128) && (g < 128) && (r < 128);
			
			if (isBlack) {
				if (r > g) {
					if (r > b) {
						maxChannel = 255 - r;
					} else {
						maxChannel = 255 - b;
					}
				} else {
					if (g > b) {
						maxChannel = 255 - g;
					} else {
						maxChannel = 255 - b;
					}
				}
				
				delta = 280 - maxChannel - maxChannel;
				delta = Math.abs(delta);
				del2 =  delta * del1;		
				new_b = b + (int) del2;
				if (new_b > 255) new_b = 255;
				
				pixel = (0xff << 24) | (r << 16) | (g << 8) | new_b;
				
				pixels[i] = pixel;	
			}
		}		
	}


	/**
	 * Subtracts the dark-pixel offset from blue alone and clips at 0.
	 */
	public static void subtractBlueFromGreen(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_b;
		double delta;
		double del1 = intensity * 1.0;
		double del2;
		boolean isBlack;
		int maxChannel = 0;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;
	
		    isBlack = (b < 128) && (g < 128) && (r < 128);
			
			if (isBlack) {
				if (r > g) {
					if (r > b) {
						maxChannel = 255 - r;
					} else {
						maxChannel = 255 - b;
					}
				} else {
					if (g > b) {
						maxChannel = 255 - g;
					} else {
						maxChannel = 255 - b;
					}
				}
				
				delta = 280 - maxChannel - maxChannel;
				delta = Math.abs(delta);
				del2 =  delta * del1;		
				new_b = b - (int) del2;
				if (new_b < 0) new_b = 0;
				
				pixel = (0xff << 24) | (r << 16) | (g << 8) | new_b;
				
				pixels[i] = pixel;	
			}
		}		
	}
	
/**
 * Raises green by a flat step wherever blue exceeds red: 60*intensity when red is below 16,
 * otherwise 25*intensity, truncated to int. At intensity 0.4 the step is 24 or 10.
 */
public static void boostGreenByRed(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_g;
	double del2;
	boolean isAbove;
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

	    isAbove = (b > r);
		
		if (isAbove) {
			if (r < 16) {
				del2 = 60f*intensity;
			} else {
				del2 = 25f*intensity;
			}
			new_g = g + (int) del2;
			if (new_g > 255) new_g = 255;
			
			pixel = (0xff << 24) | (r << 16) | (new_g << 8) | b;
			
			pixels[i] = pixel;	
		}
	}		
}


/**
 * Lowers green by the same flat steps as boostGreenByRed, 60 or 25 times intensity, on pixels with
 * blue above red, and clips at 0.
 */
public static void reduceGreenByRed(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_g;
	double del2;
	boolean isAbove;
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

	    isAbove = (b > r);
		
		if (isAbove) {
			if (r < 16) {
				del2 = 60f*intensity;
			} else {
				del2 = 25f*intensity;
			}
			new_g = g - (int) del2;
			if (new_g < 0) new_g = 0;
			
			pixel = (0xff << 24) | (r << 16) | (new_g << 8) | b;
			
			pixels[i] = pixel;	
		}
	}		
}


	/**
	 * Applies to every pixel: blue changes by (g - r)*0.775*intensity, so it rises where green
	 * exceeds red and falls where red exceeds green. r=100, g=160, b=50 at intensity 1 gives 46.5,
	 * truncated to 46, so blue becomes 96.
	 */
	public static void shiftBlueTowardGreen(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_r, new_g, new_b;
		double del1 = intensity * 0.775;
		double del2 = del1;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;

            new_b = b + (int) ((g - r)*del2);
            new_r = r;
            new_g = g;
			
            // Both bounds are clamped because the sign of g - r decides which way blue moves.
            if (new_b > 255) new_b = 255;  
            if (new_b < 0) new_b = 0;
            
            pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
			
			pixels[i] = pixel;	
		}		
	}
	
/**
 * Shifts blue the opposite way to shiftBlueTowardGreen with a smaller factor, changing it by -(g -
 * r)*0.25*intensity on every pixel. r=100, g=160, b=50 at intensity 1 subtracts 15, leaving blue
 * at 35.
 */
public static void coolTint(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 0.25;
	double del2 = del1;
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        new_b = b - (int) ((g - r)*del2);
        new_r = r;
        new_g = g;
		
        if (new_b > 255) new_b = 255;  
        if (new_b < 0) new_b = 0;
        
        pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
		
		pixels[i] = pixel;	
	}		
}

/**
 * Adjusts red only where red exceeds green and green is below 64. If blue is above green, red
 * gains intensity times a parabola in red. Otherwise red drops by 10*intensity; at intensity 1
 * that is r + (int)(-10).
 */
public static void applyRedCurve(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 1.0;
	double del2 = del1;
	
	float a1, a2;
	
	// a1 = 35/(16384 - 32640) = 35/-16256, about -0.00215, and a2 = -255*a1. The curve a1*x*(x -
	// 255) is therefore 0 at x=0 and x=255 and peaks near 35 at x=127.5. At r=200 it gives about
	// 23.7, so r=200, g=40, b=90 at intensity 1 ends with red 223.
	a1 = 35/(16384 - 16*8 * 255f);//red curve
	a2 = -255f * a1;
	// curve a1*x*x + a2*x, intercept is 0
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        if (r > g) {
        	if (g < 64) {
        		if (b > g) {
        			del2 = (a1*r*r + a2*r)*del1;   
        		} else {
        			del2 = -10*del1;
        		}
        		
        		new_r = r + (int) del2;
                new_g = g;
                new_b = b;
                
                // Both bounds are clamped since del2 is positive in one branch and negative in the
                // other.
                if (new_r > 255) new_r = 255;  
                if (new_r < 0) new_r = 0;
                
                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;
        	}
        }

		
	}		
}

	/**
	 * Selects the same pixels and uses the same curve as applyRedCurve, but subtracts the delta.
	 * Red falls by the curve value where blue exceeds green, and rises by 10*intensity otherwise,
	 * because subtracting -10*intensity adds it.
	 */
	public static void applyInverseRedCurve(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 1.0;
	double del2 = del1;
	
	float a1, a2;
	
	a1 = 35/(16384 - 16*8 * 255f);//red curve
	a2 = -255f * a1;
	// curve a1*x*x + a2*x, intercept is 0
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;


        if (r > g) {
        	if (g < 64) {
        		if (b > g) {
        			del2 = (a1*r*r + a2*r)*del1;   
        		} else {
        			del2 = -10*del1;
        		}
        		new_r = r - (int) del2;
                new_g = g;
                new_b = b;
                
                if (new_r > 255) new_r = 255;  
                if (new_r < 0) new_r = 0;
                
                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;
        	}
        }

		
	}		
}


/**
 * Raises green where green is below 180 and below both red and blue. The amount is 0.75*intensity
 * times a parabola in green that is 0 at 0 and 255. For g=100 the curve gives about 47.7, scaled
 * to 35.8 and truncated to 35, so green becomes 135.
 */
public static void boostGreenCurve(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 0.75;
	double del2 = del1;
	
	float a1, a2;
	
	// 50/-16256 makes a1 about -0.00308, so with a2 = -255*a1 this curve peaks near 50 at x=127.5.
	a1 = 50/(16384 - 16*8 * 255f);
	a2 = -255f * a1;
	// curve a1*x*x + a2*x, intercept is 0
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        if (g < 180) {
        	if ((r > g) && (g < b)) {
        		del2 = del1 * (a1*g*g + a2*g);
        		new_r = r;
                new_g = g + (int) del2;
                new_b = b;
                
                if (new_g > 255) new_g = 255;    

                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;	
        	}
		      	
        } 
	}		
}

/**
 * Lowers green on the same pixels as boostGreenCurve using a 0.65 factor. g=100 at intensity 1
 * loses 30.99, truncated to 30, leaving 70.
 */
public static void reduceGreenCurve(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 0.65;
	double del2 = del1;
	
	float a1, a2;
	
	a1 = 50/(16384 - 16*8 * 255f);
	a2 = -255f * a1;
	// curve a1*x*x + a2*x, intercept is 0
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        if (g < 180) {
        	if ((r > g) && (g < b)) {
        		del2 = del1 * (a1*g*g + a2*g);
        		new_r = r;
                new_g = g - (int) del2;
                new_b = b;
                
                if (new_g < 0) new_g = 0;    

                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;	
        	}
		      	
        } 
	}		
}

/**
 * Raises blue where green is below 180 and blue exceeds both green and red, by intensity times the
 * same parabola (peak near 50) evaluated at blue. b=200 gives about 33.8, so blue becomes 233.
 */
public static void boostBlueCurve(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 1.0;
	double del2 = del1;
	
	float a1, a2;
	
	a1 = 50/(16384 - 16*8 * 255f);
	a2 = -255f * a1;
	// curve a1*x*x + a2*x, intercept is 0
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        if (g < 180) {
        	if ((b > g) && (r < b)) {
        		del2 = del1 * (a1*b*b + a2*b);
        		new_r = r;
                new_g = g;
                new_b = b + (int) del2;
                
                if (new_b > 255) new_b = 255;    

                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;	
        	}
		      	
        } 
	}		
}

/**
 * Lowers blue on the same pixels as boostBlueCurve by the same curve value and clips at 0. b=200
 * at intensity 1 becomes 167.
 */
public static void reduceBlueCurve(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 1.0;
	double del2 = del1;
	
	float a1, a2;
	
	a1 = 50/(16384 - 16*8 * 255f);
	a2 = -255f * a1;
	// curve a1*x*x + a2*x, intercept is 0
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        if (g < 180) {
        	if ((b > g) && (r < b)) {
        		del2 = del1 * (a1*b*b + a2*b);
        		new_r = r;
                new_g = g;
                new_b = b - (int) del2;
                
                if (new_b < 0) new_b = 0;    

                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;	
        	}
		      	
        } 
	}		
}


	/**
	 * Where red exceeds blue, moves green 85% of the way toward red at intensity 1: r=200, g=100
	 * gives 100 + 85 = 185. Green drops when it starts above red. For intensity between 0 and 1
	 * the result lies between g and r, so it stays within 0..255.
	 */
	public static void mixRedIntoGreen(float intensity, int[] pixels) {
		final int length = pixels.length;
		int pixel;
		int r, g, b;
		int new_r, new_g, new_b;
		double del1 = intensity;
		
		for (int i = 0; i < length; i++) {
			pixel = pixels[i];
			
			r = (pixel >> 16) & 0xFF;
			g = (pixel >> 8)  & 0xFF;
			b = pixel   & 0xFF;

            if ((r > b)) {
                new_r = r;
                new_g = g + (int) ((r-g)*(0.85)* del1);
                new_b = b;

                pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
                
                pixels[i] = pixel;	
   		      	
            } 
		}		
	}


/**
 * Changes blue on every pixel by (r - g)*0.75*intensity, raising it where red exceeds green and
 * lowering it otherwise. r=200, g=100, b=50 at intensity 1 gives blue 125.
 */
public static void addBlueFromRedDiff(float intensity, int[] pixels) {
	final int length = pixels.length;
	int pixel;
	int r, g, b;
	int new_r, new_g, new_b;
	double del1 = intensity * 0.75;
	
	for (int i = 0; i < length; i++) {
		pixel = pixels[i];
		
		r = (pixel >> 16) & 0xFF;
		g = (pixel >> 8)  & 0xFF;
		b = pixel   & 0xFF;

        new_b = b + (int) ((r-g)*del1);
        new_r = r;
        new_g = g;
		
        if (new_b > 255) new_b = 255;  
        if (new_b < 0) new_b = 0;
        
        pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
        
        pixels[i] = pixel;	
	}		
}


/**
 * Subtracts (r - g)*0.75*intensity from blue on every pixel. In the r=200, g=100, b=50 case at
 * intensity 1 blue would reach -25 and is clipped to 0.
 */
public static void subtractBlueFromRedDiff(float intensity, int[] pixels) {
final int length = pixels.length;
int pixel;
int r, g, b;
int new_r, new_g, new_b;
double del1 = intensity * 0.75;
double del2 = del1;

for (int i = 0; i < length; i++) {
	pixel = pixels[i];
	
	r = (pixel >> 16) & 0xFF;
	g = (pixel >> 8)  & 0xFF;
	b = pixel   & 0xFF;

    new_b = b - (int) ((r - g)*del2);
    new_r = r;
    new_g = g;
	
    if (new_b > 255) new_b = 255;  
    if (new_b < 0) new_b = 0;
    
    pixel = (0xff << 24) | (new_r << 16) | (new_g << 8) | new_b;
	
	pixels[i] = pixel;	
}		
}

}
