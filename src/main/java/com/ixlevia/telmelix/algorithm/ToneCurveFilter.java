/*
 * Applies up to nine stacked tone-curve effects to a packed RGB pixel array, each set by four
 * signed adjustments: red, green, blue and luminance. run visits effect indices 0 to 8 in order,
 * and for each index with a nonzero adjustment buildLuts makes three fresh 256-entry offset tables
 * and passes them to a curve builder. The builder fills tables from degree-9 polynomials via
 * fillPolynomialLut, may hand the pixels to helper methods, and usually ends with applyCurves,
 * which adds each table's offset to its channel. All effects share sourcePixels, so each sees what
 * earlier ones left, and the listener receives that array at the end.
 */
package com.ixlevia.telmelix.algorithm;

import java.util.Arrays;

/**
 * run reads sourcePixels, resultPixels, writeToResult, listener, width and height, none of which
 * are declared here, so they come from EffectAlgorithm.
 */
public class ToneCurveFilter extends EffectAlgorithm {

	/**
	 * Row i carries the four adjustments of effect index i, read by position as red, green, blue
	 * and luminance; run needs at least nine rows of at least four values each. Either constructor
	 * keeps the array reference it was given, so changes the caller makes to it before run are
	 * seen by run.
	 */
	private int[][] adjustments;

	/**
	 * Same as the package-private constructor with keepOriginal false. adjustments is stored
	 * without checks, so a null or short array first fails when run indexes it.
	 */
	public ToneCurveFilter(int[] array, PixelTaskListener listener, int width, int height, int[][] adjustments) {
		super(array, listener, width, height, -1, null, false);
		this.adjustments = adjustments;
	}
	
	/**
	 * Lets callers in the same package choose the last superclass argument; every other argument
	 * matches the public constructor.
	 */
	ToneCurveFilter(int[] array, PixelTaskListener listener, int width, int height, int[][] adjustments, boolean keepOriginal) {
		super(array, listener, width, height, -1, null, keepOriginal);
		this.adjustments = adjustments;
	}

	/**
	 * Runs effects 0 to 8 in place on sourcePixels and then reports the result. Order matters:
	 * effect 3, for example, works on pixels already changed by effects 0 to 2, so reordering the
	 * loop changes the output even with identical adjustments.
	 */
	@Override
	public void run() {
        // The snapshot is taken into resultPixels before any effect touches the pixels, and only
        // while resultPixels is null. A second run keeps the first, unfiltered copy.
        if (writeToResult && resultPixels == null) {
            resultPixels = new int[sourcePixels.length];
            System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
        }

        // Indices 0 to 8 match the cases of both curve builders; rows past index 8 are never read,
        // and fewer than nine rows make this loop throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 9; i++) {
			// Columns are read by position, so a row shorter than four entries throws here before
			// any effect runs.
			int redAdjustment = adjustments[i][0];
			int greenAdjustment = adjustments[i][1];
			int blueAdjustment = adjustments[i][2];
			int luminanceAdjustment = adjustments[i][3];
			// A row of four zeros is skipped outright, so that effect neither calls any helper nor
			// reaches the applyCurves pass most cases end with, which rewrites every alpha byte to
			// 255.
			if (redAdjustment != 0 || greenAdjustment != 0 || blueAdjustment != 0 || luminanceAdjustment != 0) {
				// autoAdjust is always true here, so every effect run applies goes through
				// buildLegacyCurves rather than buildCurves. The pixel array passed is
				// sourcePixels itself, so results land in the array the listener later receives.
				buildLuts (sourcePixels, true, i, redAdjustment, greenAdjustment, blueAdjustment, luminanceAdjustment);	
			}
		}

        // The listener gets sourcePixels, the filtered pixels, not the resultPixels snapshot; with
        // a null listener the output stays only in sourcePixels.
        if (listener != null) listener.onPixelsReady(sourcePixels, width, height);
	}

	/**
	 * Fills three 256-entry offset tables for one effect index and, in most cases, applies them to
	 * colors. Within a case each fillPolynomialLut call overwrites its whole table, so a later
	 * fill of the same table wins over an earlier one. The cases reset entries 1 to 255 only, so
	 * index 0 keeps what the caller passed; buildLuts passes zeroed tables. An index outside 0 to
	 * 8 falls to default and changes neither the tables nor colors.
	 */
	public static void buildCurves(int[] mapR, int[] mapG, int[] mapB, int effectIndex, int redAdjustment, int greenAdjustment,
	        int blueAdjustment, int luminanceAdjustment, int[] colors) {
	    // The 0.01 scale turns an adjustment into a fraction: 100 becomes 1.0, 25 becomes 0.25 and
	    // -60 becomes -0.6, within float rounding.
	    float redFactor = redAdjustment * 0.01F;
	    float greenFactor = greenAdjustment * 0.01F;
	    float blueFactor = blueAdjustment * 0.01F;
	    float luminanceFactor = luminanceAdjustment * 0.01F;
	    
	    // Every case handles red, green, blue and then luminance, so luminance runs last and may
	    // overwrite tables the channel branches filled, while helpers called by earlier branches
	    // have already received colors.
	    switch (effectIndex) {
        	// Effect 0 builds mapR from a polynomial of either sign, mapG only for positive green,
        	// and never fills mapB, so blue settings act only through helper calls.
        	case 0: {
                // Reset the curves
                for (int i = 1; i < 256; i++) {
                    // The reset starts at 1, leaving index 0 as passed in; with the zeroed tables
                    // from buildLuts, level 0 gets no offset unless a fill writes one.
                    mapR[i] = 0;
                    mapG[i] = 0;
                    mapB[i] = 0;
                }
                
                float coeff;
                double c[];
                
                if(redAdjustment != 0) {
				   	// coeff takes the magnitude of redFactor while the sign selects the
				   	// coefficient array; red -30 gives coeff 0.3 with the second array, red 30
				   	// gives 0.3 with the first.
				   	coeff = redAdjustment > 0? redFactor: -redFactor;
                    c = redAdjustment > 0? new double[] { -1.4401194369421546, 1.9675971201970124, -0.18698298193019297, 0.006519795309621746, -0.0001087607502657319, 9.683368903068782e-07, -4.721364039076967e-09, 1.1916102786549195e-11, -1.2193289760288629e-14 }
					: new double[] { -0.30317387563308795, -0.7534495393323455, 0.07774264550696991, -0.0026891558521940206, 4.2762669689175156e-05, -3.5667153483852014e-07, 1.6126342615417993e-09, -3.7434720098517025e-12, 3.4989738842042687e-15 };
						
                    // The fill assigns all 256 entries of mapR, replacing the reset zeros with
                    // negated, truncated polynomial values.
                    fillPolynomialLut(9, coeff, c, mapR);
                }

                if(greenAdjustment != 0) {
				   	coeff = greenFactor;
                    c = new double[] { -0.7026507543267932, 0.2972617855866534, -0.026856317989541703, 0.0010671410866183466, -1.8387733767392155e-05, 1.615528814393068e-07, -7.618820027334179e-10, 1.8388774704615743e-12, -1.785065335372824e-15 };
					
                    // Only positive green fills mapG; for negative green coeff is negative, so
                    // -coeff gives boostGreen a positive amount and mapG stays zero.
                    if(greenAdjustment > 0) fillPolynomialLut(9, coeff, c, mapG);
                    else PixelColorFilters.boostGreen(-coeff, colors);
                }

                if(blueAdjustment != 0) {
				   	// The sign of blue only picks the helper; each helper receives a positive
				   	// amount, for example 0.35 for blue -35.
				   	if(blueAdjustment > 0) PixelColorFilters.blueMixDown(blueFactor, colors);
				   	else PixelColorFilters.blueMixUp(-blueFactor, colors);
                }
                                
                if(luminanceAdjustment != 0) {
				   	coeff = luminanceFactor;
				   	// Positive luminance replaces mapR and mapG, so any red fill or positive-green
				   	// fill above is lost. Worked: luminance 40 gives coeff 0.4, blueMixDown at
				   	// 0.22, mapR scaled by 0.3 and mapG by 0.6.
				   	if(luminanceAdjustment > 0) {
					    PixelColorFilters.blueMixDown(0.55F * coeff, colors);

					    c = new double[] { -1.0641156891977204, 1.0623110532944942, -0.09598920727524818, 0.0031991593798564692, -5.071908792777214e-05, 4.273819782136496e-07, -1.9639876822245306e-09, 4.648202115084651e-12, -4.437364789664186e-15 };
					    fillPolynomialLut(9, coeff * 0.5f * 1.5f, c, mapR);

                        c = new double[] { -0.39210591979045084, -0.0712804102430505, 0.005325072462264888, 4.660544252494134e-05, -2.786238918968549e-06, 3.365332821680016e-08, -1.8729657908007502e-10, 5.065517404214314e-13, -5.383530662919361e-16 };
					    fillPolynomialLut(9, coeff * 0.5f * 3, c, mapG);
				   	} else {
					    // Negative luminance turns coeff into a magnitude, runs two helpers and
					    // replaces only mapR, using the array red uses for negative values at 0.75
					    // of the magnitude; mapG keeps any green fill.
					    coeff = -coeff;
					    PixelColorFilters.boostGreen(0.8F * coeff, colors);
					    PixelColorFilters.blueMixUp(1.75F * coeff, colors);

                        c = new double[] { -0.30317387563308795, -0.7534495393323455, 0.07774264550696991, -0.0026891558521940206, 4.2762669689175156e-05, -3.5667153483852014e-07, 1.6126342615417993e-09, -3.7434720098517025e-12, 3.4989738842042687e-15 };
					    fillPolynomialLut(9, coeff * 0.75f, c, mapR);
				   	}
                }
                // The helpers above were given colors first, so the table offsets are added to
                // whatever they left; this pass also sets alpha to 255 for every pixel.
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	}

        	// Effect 1 uses tables only: each channel picks one of two polynomials by sign, scales
        	// it by the magnitude, and no helper receives colors.
        	case 1: {
                // Reset the curves
                for (int i = 1; i < 256; i++) {
                    mapR[i] = 0;
                    mapG[i] = 0;
                    mapB[i] = 0;
                }
                
                float coeff;
                double c[];
                
                // Red 30 and red -30 both give coeff 0.3 but different arrays, so the sign chooses
                // the curve shape and the magnitude its strength; green and blue below follow the
                // same rule.
                if(redAdjustment != 0) {
				   	coeff = redAdjustment > 0? redFactor: -redFactor;
                    c = redAdjustment > 0? new double[] { -0.511726514408489, -0.4239829692787715, 0.05919969509854543, -0.0023923729795494995, 4.25649657576927e-05, -3.8334845853423365e-07, 1.828809416422845e-09, -4.411487345954591e-12, 4.2370794546504485e-15 }
					: new double[] { 1.36743870409531, -0.39973287631257054, 0.0193082871382254, -0.0005288018391847776, 6.669019314052508e-06, -4.173398810071984e-08, 1.2991663423844788e-10, -1.7296884656850824e-13, 4.575722853065846e-17 };
						
                    fillPolynomialLut(9, coeff, c, mapR);
                }

                if(greenAdjustment != 0) {
				   	coeff = greenAdjustment > 0? greenFactor: -greenFactor;
                    c = greenAdjustment > 0? new double[] { -0.48953977597477305, 0.0907537832441523, -0.018796077452965347, 0.0008794089439060022, -1.582057036751487e-05, 1.4219219852094004e-07, -6.831791871113629e-10, 1.6789958299542485e-12, -1.6601617262177013e-15 }
					: new double[] { 0.17677892019516506, -0.6379736789105344, 0.022585090421698976, -0.0007502791639706566, 1.352843922023612e-05, -1.261681244716508e-07, 6.270651069495763e-10, -1.5846283020532274e-12, 1.603113507828582e-15 };
						
                    fillPolynomialLut(9, coeff, c, mapG);
                }

                if(blueAdjustment != 0) {
				   	coeff = blueAdjustment > 0? blueFactor: -blueFactor;
                    c = blueAdjustment > 0? new double[] { -1.568246826983672, -0.022634170105390837, 0.0061398972418307265, 2.072236945012228e-05, -3.0944942883674787e-06, 4.303532330018445e-08, -2.5842893342781826e-10, 7.32304318867181e-13, -8.022556595042419e-16 }
					: new double[] { 2.034855964869526, -3.131216859649186, 0.13970618051666264, -0.00279465059798071, 3.0216590609703264e-05, -1.8773188298616848e-07, 6.708998913831825e-10, -1.2828953462849984e-12, 1.0171290305272261e-15 };
						
                    fillPolynomialLut(9, coeff, c, mapB);
                }
                                
                // Both luminance signs rewrite all three tables, so once luminance is nonzero the
                // red, green and blue values of this effect no longer reach the pixels.
                if(luminanceAdjustment != 0) {
				   	coeff = luminanceFactor;
				   	if(luminanceAdjustment > 0) {
                        c = new double[] { 3.6901844310055383, -1.5267148438921356, 0.09131197544621365, -0.0024090869269945796, 3.4683692626719684e-05, -2.861888907233797e-07, 1.3431932409540062e-09, -3.3219989411298434e-12, 3.351758995384487e-15 };
					    fillPolynomialLut(9, coeff, c, mapR);
					
                        c = new double[] { -0.5203076986396393, 0.1074085295102798, -0.016206868644915755, 0.0007164998575103598, -1.2605538418067772e-05, 1.1214602967400291e-07, -5.367002264992869e-10, 1.318176843362282e-12, -1.3046733993627603e-15 };
					    fillPolynomialLut(9, coeff, c, mapG);
					
                        c = new double[] { -1.6590003945151652, 0.11055569731248255, -1.8997747932134827e-05, 0.00010544933599941034, -3.3403644878926993e-06, 3.984610444709328e-08, -2.3107469181581987e-10, 6.558509126657737e-13, -7.308331099439795e-16 };
					    fillPolynomialLut(9, coeff, c, mapB);
				   	} else {
					    coeff = -coeff;
					    c = new double[] { -0.7433095483004895, -0.11567042757757355, 0.01397849859339042, -0.0006009992596427939, 9.737072347017347e-06, -7.732684640232506e-08, 3.2570298762056586e-10, -6.997553519473308e-13, 6.040857586953552e-16 };
					    fillPolynomialLut(9, coeff, c, mapR);
					
                        c = new double[] { -0.5860877387718917, -0.3343354982929277, 0.011507908983033025, -0.0006263430537230115, 1.3604622040872605e-05, -1.3765349931023112e-07, 7.166880244929802e-10, -1.869856552611107e-12, 1.93918913246664e-15 };
					    fillPolynomialLut(9, coeff, c, mapG);
					
                        c = new double[] { 0.6784282863714628, -2.621036366412272, 0.12336974515449585, -0.0027268721769951243, 3.323549530337114e-05, -2.3456296389070573e-07, 9.546729212217286e-10, -2.0796527040947652e-12, 1.8774053852365497e-15 };
					    fillPolynomialLut(9, coeff, c, mapB);
				   	}
                }
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	}

        	// Effect 2 builds tables only for red and green; mapB is never filled, so the blue
        	// channel gets no table offset and blue settings act only through shiftBlueDown or
        	// shiftBlueUp.
        	case 2: {
                // Reset the curves
                for (int i = 1; i < 256; i++) {
                    mapR[i] = 0;
                    mapG[i] = 0;
                    mapB[i] = 0;
                }
                
                float coeff;
                double c[];
                
                // As in effect 1, the sign chooses the array and coeff carries the magnitude, so
                // red -70 fills mapR from the second array with factor 0.7.
                if(redAdjustment != 0) {
				   	coeff = redAdjustment > 0? redFactor: -redFactor;
                    c = redAdjustment > 0? new double[] { -0.6156896102399365, -0.2520907550100703, 0.045817102223099954, -0.0018840663598781086, 3.321053504243429e-05, -2.969623789566471e-07, 1.4168502184911596e-09, -3.445879000358033e-12, 3.3633368829928504e-15 }
					: new double[] { 1.8117661518168278, -0.7768884596313521, 0.03376027002139079, -0.0006299718546277019, 6.1408924699736996e-06, -3.333908539242023e-08, 1.0027126116193028e-10, -1.5264058434640732e-13, 8.726036825164422e-17 };
						
                    fillPolynomialLut(9, coeff, c, mapR);
                }

                if(greenAdjustment != 0) {
				   	coeff = greenAdjustment > 0? greenFactor: -greenFactor;
                    c = greenAdjustment > 0? new double[] { -0.33358131583308726, -0.14745527719352267, 0.004943543916464394, 8.610377378190974e-07, -1.3421746672358063e-06, 1.700021510319039e-08, -9.141610019303455e-11, 2.3174827682716747e-13, -2.274055486575502e-16 }
					: new double[] { -0.43386963458797945, -0.0763547036666758, 0.004180524821733346, -9.065204018776844e-05, 1.151677332035202e-06, -9.610952499937692e-09, 5.0270318139960796e-11, -1.4362418846862978e-13, 1.6740009675050313e-16 };
						
                    fillPolynomialLut(9, coeff, c, mapG);
                }

                if(blueAdjustment != 0) {
				   	// Blue is scaled by 1.5 before the helper: blue 20 sends 0.3 to shiftBlueDown
				   	// and blue -20 sends 0.3 to shiftBlueUp.
				   	if(blueAdjustment > 0) PixelColorFilters.shiftBlueDown(blueFactor * 1.5f, colors);
				   	else PixelColorFilters.shiftBlueUp(-blueFactor * 1.5f, colors);
                }
                                
                if(luminanceAdjustment != 0) {
				   	coeff = luminanceFactor;
				   	if(luminanceAdjustment > 0) {
					    // coolTint gets 1.7 times the luminance factor, then mapR and mapG are
					    // replaced by luminance curves, dropping any red or green fill above.
					    ColorEffects.coolTint(1.7F * coeff, colors);

                        c = new double[] { 2.4868580508688214, -1.023107723579333, 0.04688492995650738, -0.0009031392126239076, 9.032563609003783e-06, -5.0345933290102466e-08, 1.5630372861659095e-10, -2.489243957028231e-13, 1.5404903254858408e-16 };
					    fillPolynomialLut(9, coeff, c, mapR);

                        c = new double[] { -0.3301675858343912, -0.1530608288550183, 0.00559436481951211, -2.3505917698514964e-05, -9.285854100872477e-07, 1.3372430262233566e-08, -7.417950544833346e-11, 1.893473644466592e-13, -1.8491142588904616e-16 };
					    fillPolynomialLut(9, coeff, c, mapG);

                        // This loop starts at 0, unlike the reset, so all 256 red and green levels
                        // get a further -20 on top of the curves. Worked: level 10 with a curve
                        // offset of -3 ends at 10 - 3 - 20 = -13, which applyCurves clamps to 0.
                        for (int i = 0; i < 256; i++) {
                            mapR[i] -= 20;
                            mapG[i] -= 20;
                        }
				   	} else {
					    coeff = -coeff;
					    // Negative luminance has no -20 shift; it calls shiftBlueTowardGreen with
					    // the magnitude and replaces mapR and mapG with its own curves.
					    ColorEffects.shiftBlueTowardGreen(coeff, colors);

                        c = new double[] { 1.5515711743274099, -0.6784009841942322, 0.0275552871749823, -0.0004678237389881449, 3.903701528472507e-06, -1.5860935222508837e-08, 2.3124223374870064e-11, 2.5922999994731906e-14, -8.07405476106632e-17 };
					    fillPolynomialLut(9, coeff, c, mapR);

                        c = new double[] { -0.38848047416808307, -0.11489903236670009, 0.005723505280058538, -9.795366056355598e-05, 8.189817396298856e-07, -4.092671699247179e-09, 1.4763638885305055e-11, -3.80473088269597e-14, 4.698714935404677e-17 };
					    fillPolynomialLut(9, coeff, c, mapG);					
				   	}
                }
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	}

        	// In effect 3, red and blue each use one array for both signs, scaled by the
        	// magnitude, so red 50 and red -50 build the same mapR.
        	case 3: {
        	    // Reset the curves
        	    for (int i = 1; i < 256; i++) {
        	        mapR[i] = 0;
        	        mapG[i] = 0;
        	        mapB[i] = 0;
        	    }
        	    
        	    float coeff;
        	    double c[];
        	    
        	    if(redAdjustment != 0) {
        		   	coeff = redAdjustment > 0? redFactor: -redFactor;
        		   	c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
        		   	fillPolynomialLut(9, coeff, c, mapR);
        	    }

        	    if(greenAdjustment != 0) {
        		   	// Green never builds a table in effect 3; its sign picks dimGreen or
        		   	// brightenGreen, each given a positive amount, and mapG stays zero.
        		   	coeff = greenFactor;
        		   	if(greenAdjustment > 0) {
        		   		PixelColorFilters.dimGreen(coeff, colors);
        		   	} else {
        			    PixelColorFilters.brightenGreen(-coeff, colors);
        		   	}
        	    }

        	    if(blueAdjustment != 0) {
        		   	coeff = blueAdjustment > 0? blueFactor: -blueFactor;
        		   	c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
        	    	fillPolynomialLut(9, coeff, c, mapB);
        	    }
                                
        	    if(luminanceAdjustment != 0) {
        		   	coeff = luminanceFactor;
        		   	// Both luminance signs fill mapR and mapB from the same arrays red and blue
        		   	// use, at the luminance magnitude, replacing those tables; only the green
        		   	// helper depends on the sign.
        		   	if(luminanceAdjustment > 0) {
        				c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
                        fillPolynomialLut(9, coeff, c, mapR);
                        
        				c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
                        fillPolynomialLut(9, coeff, c, mapB);
        				
        				PixelColorFilters.dimGreen(coeff, colors);
        			} else {
        				coeff = -coeff;
        				c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
        				fillPolynomialLut(9, coeff, c, mapR);
        				
        				c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
        				fillPolynomialLut(9, coeff, c, mapB);
        				
        				PixelColorFilters.brightenGreen(coeff, colors);
        			}
        	    }
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	}

        	// Effect 4 is laid out like effect 3, but red and blue switch to a second array for
        	// negative values and green goes through tintGreenDown or tintGreenUp.
        	case 4: {
        	    // Reset the curves
        	    for (int i = 1; i < 256; i++) {
        	        mapR[i] = 0;
        	        mapG[i] = 0;
        	        mapB[i] = 0;
        	    }
        	    
        	    float coeff;
        	    double c[];
        	    
        	    // Red 40 fills mapR from the first array and red -40 from the second, both with
        	    // factor 0.4.
        	    if(redAdjustment != 0) {
        		   	coeff = redAdjustment > 0? redFactor: -redFactor;
        		   	c = redAdjustment > 0? new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 }
        				: new double[] { 1.967572103800835, -0.708492531382483, 0.02763232002598622, -0.00042725909081392033, 2.9152256732644012e-06, -5.86205783544275e-09, -2.8145420725174002e-11, 1.5777514214823935e-13, -2.161019703317148e-16 };
        						
        		   	fillPolynomialLut(9, coeff, c, mapR);
        	    }

        	    // Green builds no table here; the helper gets greenFactor when positive and its
        	    // negation when negative, so it always receives a positive amount.
        	    if(greenAdjustment != 0) {
        		   	coeff = greenFactor;
        		   	if(greenAdjustment > 0) {
        				PixelColorFilters.tintGreenDown(coeff, colors);
        		   	} else {
        			    PixelColorFilters.tintGreenUp(-coeff, colors);
        		   	}
        	    }

        	    if(blueAdjustment != 0) {
        		   	coeff = blueAdjustment > 0? blueFactor: -blueFactor;
        		   	c = blueAdjustment > 0? new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 }
        					: new double[] { -1.2239476154752793, -0.08376725998721987, 0.01273590230865042, -0.0003943408629996017, 5.63348472183578e-06, -4.406439182917054e-08, 1.9485861299274594e-10, -4.568921259494986e-13, 4.407792710704258e-16 };
        						 
        		   	fillPolynomialLut(9, coeff, c, mapB);
        	    }
                                
        	    if(luminanceAdjustment != 0) {
        		   	coeff = luminanceFactor;
        		   	// Positive luminance reuses the positive red and blue arrays, negative
        		   	// luminance has arrays of its own; either way mapR and mapB are replaced, and
        		   	// the green helper runs after any green-branch helper call.
        		   	if(luminanceAdjustment > 0) {
        				c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
                        fillPolynomialLut(9, coeff, c, mapR);
                        
        				c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
                        fillPolynomialLut(9, coeff, c, mapB);
        				
        				PixelColorFilters.tintGreenDown(coeff, colors);
        			} else {
        				coeff = -coeff;
        				c = new double[] { 1.1082726217569925, -0.6460670892573787, 0.025841777228243885, -0.00040042533847810865, 2.6827107130896715e-06, -4.658865588413926e-09, -3.179643958359876e-11, 1.6372841095231336e-13, -2.2008936800578261e-16 };
        				fillPolynomialLut(9, coeff, c, mapR);
        				
        				c = new double[] { -1.7282117895049147, -0.10145572248864648, 0.016106906756383915, -0.0005103614084888722, 7.4463868856098774e-06, -5.9242103204749415e-08, 2.6526295937380057e-10, -6.27490887250047e-13, 6.09300681607277e-16 };
        				fillPolynomialLut(9, coeff, c, mapB);
        				
        				PixelColorFilters.tintGreenUp(coeff, colors);
        			}
        	    }
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	}

        	// Effect 5 acts only through helper calls and returns without applyCurves, so the
        	// reset tables are never applied and alpha is not rewritten in this case.
        	case 5: {
        	    // Reset the curves
        	    for (int i = 1; i < 256; i++) {
        	        mapR[i] = 0;
        	        mapG[i] = 0;
        	        mapB[i] = 0;
        	    }
        	    
        	    float coeff;
                
                // The sign picks the helper and each helper gets a positive amount; red -25 calls
                // redCurveUp with 0.25.
                if(redAdjustment != 0) {
			   		coeff = redFactor;
			   		if(redAdjustment > 0) PixelColorFilters.redCurveDown(coeff, colors);
			   		else PixelColorFilters.redCurveUp(-coeff, colors);
                }

                if(greenAdjustment != 0) {
			   		coeff = greenFactor;
			   		if(greenAdjustment > 0) PixelColorFilters.greenCurveDown(coeff, colors);
			   		else PixelColorFilters.greenCurveUp(-coeff, colors);
                }

            	if(blueAdjustment != 0) {
            		coeff = blueFactor;
            		if(blueAdjustment > 0) PixelColorFilters.blueCurveDown(coeff, colors);
            		else PixelColorFilters.blueCurveUp(-coeff, colors);
            	}

            	if(luminanceAdjustment != 0) {
            		coeff = luminanceFactor;
            		// Luminance repeats the three channel helpers with its own amount after the
            		// per-channel calls, so red 20 with luminance 30 calls redCurveDown twice,
            		// with 0.2 and then 0.3.
            		if(luminanceAdjustment > 0) {
            			PixelColorFilters.redCurveDown(coeff, colors);
            			PixelColorFilters.greenCurveDown(coeff, colors);
            			PixelColorFilters.blueCurveDown(coeff, colors);
            		} else {
            			coeff = -coeff;
            			PixelColorFilters.redCurveUp(coeff, colors);
            			PixelColorFilters.greenCurveUp(coeff, colors);
            			PixelColorFilters.blueCurveUp(coeff, colors);
            		}
            	}
            	break;
        	}
        	
        	// Effect 6 uses helpers for red of either sign and for positive green and luminance,
        	// and tables for negative green, blue of either sign and negative luminance.
        	case 6: {
                // Reset the curves
                for (int i = 1; i < 256; i++) {
                    mapR[i] = 0;
                    mapG[i] = 0;
                    mapB[i] = 0;
                }
                
                float coeff;
                double c[];
                
                // Red builds no table in this effect; redLuminanceUp or redLuminanceDown receives
                // the magnitude.
                if(redAdjustment != 0) {
				   	coeff = redFactor;
				   	if(redAdjustment > 0) PixelColorFilters.redLuminanceUp(coeff, colors);
				   	else PixelColorFilters.redLuminanceDown(-coeff, colors);
                }

                if(greenAdjustment != 0) {
				   	coeff = greenFactor;
				   	if(greenAdjustment > 0) PixelColorFilters.greenLuminanceUp(coeff, colors);
				   	else {
                        c = new double[] { -0.12634619968619631, -0.4213037024943481, 0.03226017863584981, -0.0009504763111744473, 1.4104690296888531e-05, -1.1313350663769701e-07, 4.907752745673354e-10, -1.0801370059577043e-12, 9.456225973142604e-16 };
                        // greenFactor is negative in this branch, so -coeff is the magnitude;
                        // green -50 fills mapG with factor 0.5.
                        fillPolynomialLut(9, -coeff, c, mapG);
                    }
                }

                // Blue picks its array by sign and passes the magnitude, the negative branch
                // negating coeff at the call rather than before it.
                if(blueAdjustment != 0) {
				   	coeff = blueFactor;
				   	if(blueAdjustment > 0) {
				        c = new double[] { -2.0302530169116793, 0.3758790220894611, -0.030993561266988455, 0.0011335310909844074, -1.9383980056591743e-05, 1.682039415680392e-07, -7.617698849040154e-10, 1.7309396466596545e-12, -1.5624982824690356e-15 };
                        fillPolynomialLut(9, coeff, c, mapB);
				   	} else {
                        c = new double[] { -1.054779667130978, -0.4878782389959669, 0.05614322770898125, -0.0020233476349995365, 3.419907025547295e-05, -3.057504749834708e-07, 1.4801252228023152e-09, -3.667876013826598e-12, 3.652320147363363e-15 };
                        fillPolynomialLut(9, -coeff, c, mapB);
                    }
                }
                                
                if(luminanceAdjustment != 0) {
				   	coeff = luminanceFactor;
				   	if(luminanceAdjustment > 0) PixelColorFilters.addLuminanceOffset(coeff, colors);
				   	else {
					    // Negative luminance rewrites all three tables, discarding the green and
					    // blue tables filled above; positive luminance leaves them and calls
					    // addLuminanceOffset.
					    coeff = -coeff;
                        c = new double[] { 6.943015288496004, -2.787804150005141, 0.17803637214134765, -0.004868699917170066, 6.963693591542708e-05, -5.587335498667158e-07, 2.5232941372425034e-09, -5.983359307746373e-12, 5.7938487034685255e-15 };
                        fillPolynomialLut(9, coeff, c, mapR);
					
                        c = new double[] { -0.22263998779350658, -0.2961568713218112, 0.019773298187653852, -0.0005020483003760765, 6.392282997658039e-06, -4.2663419081099316e-08, 1.4027552343993018e-10, -1.8428301578162468e-13, 2.4465841683943817e-17 };
                        fillPolynomialLut(9, coeff, c, mapG);
					
                        c = new double[] { -0.9794078126521022, -0.5380675988890933, 0.05999570357845433, -0.002131827493708023, 3.565931387876295e-05, -3.158030296569353e-07, 1.51430563319021e-09, -3.7145328573147335e-12, 3.657711039479486e-15 };
                        fillPolynomialLut(9, coeff, c, mapB);
				   	}
                }
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	}
        	
			// This case has no braces, so coeff and c are scoped to the rest of the switch block;
			// case 8 does not use them. Each channel picks one of two arrays by sign and scales it
			// by the magnitude.
			case 7:
			    // Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
			    
			    float coeff;
			    double c[];
			    
			    if (redAdjustment != 0) {
			    	coeff = redAdjustment > 0? redFactor: -redFactor;
			    	c = redAdjustment > 0? new double[] { 15.888673078963393, -6.202504701995488, 0.416811968823834, -0.011321751137438774, 0.00016079983591433752, -1.2677980780199667e-06, 5.59339231242598e-09, -1.294059831204964e-11, 1.2230074332966377e-14 }
							: new double[] { -4.889641112241037, 1.22094016183978, -0.21134735885530231, 0.006635621335868336, -0.00010124054956356053, 8.417565463235264e-07, -3.866386794209332e-09, 9.217976207134626e-12, -8.913463233054161e-15 };
					
			    	fillPolynomialLut(9, coeff, c, mapR);
			    }
	
			    if (greenAdjustment != 0) {
			    	coeff = greenAdjustment > 0? greenFactor: -greenFactor;
			    	c = greenAdjustment > 0? new double[] { 0.18988936440847226, -1.1939236535072224, 0.12567235718773292, -0.003762339180432901, 5.627590581322411e-05, -4.4589540090277267e-07, 1.9124612102119845e-09, -4.215504817578012e-12, 3.751571763282922e-15 }
							: new double[] { -0.597022847353891, -2.563738511118358, -0.02383895466985461, 0.0020729906714228655, -3.980457471880504e-05, 3.682129448467638e-07, -1.7882537779379783e-09, 4.389690908418631e-12, -4.305430878041098e-15 };
						
			    	fillPolynomialLut(9, coeff, c, mapG);
			    }
	
			    if(blueAdjustment != 0) {
					coeff = blueAdjustment > 0? blueFactor: -blueFactor;
					c = blueAdjustment > 0? new double[] { -0.7754552065161562, -0.8352182409033992, 0.1355714557797913, -0.005059134968744107, 8.949443867968277e-05, -8.204234528834448e-07, 4.036691467278585e-09, -1.015879922994151e-11, 1.028455272110197e-14 }
							: new double[] { 8.278608302128816, -11.226455420443408, 0.42188850671743106, -0.007311612075388417, 6.192232967468894e-05, -2.442616713840329e-07, 2.6505212365930337e-10, 8.448000653403729e-13, -1.897241925544736e-15 };
					
					fillPolynomialLut(9, coeff, c, mapB);
			    }
                                
			    // Luminance of either sign rewrites all three tables, so a nonzero luminance
			    // overrides the red, green and blue settings of effect 7.
			    if(luminanceAdjustment != 0) {
					coeff = luminanceFactor;
					if(luminanceAdjustment > 0) {
					    c = new double[] { 11.820310884991727, -5.023009018976113, 0.3738810247397071, -0.010751779898727212, 0.00015789012547238942, -1.2691872057806412e-06, 5.6658143129316665e-09, -1.3207489993102903e-11, 1.2545673574067896e-14 };
					    fillPolynomialLut(9, coeff, c, mapR);
					
					    c = new double[] { 0.14714768446241067, -1.1027770172485178, 0.11397968051257779, -0.0033933725234128994, 5.090367521794594e-05, -4.0294345653811254e-07, 1.7167004856090168e-09, -3.73755179398994e-12, 3.266805964169637e-15 };
					    fillPolynomialLut(9, coeff, c, mapG);
					
					    c = new double[] { -1.7675420094565268, -0.5264264350574952, 0.11744372949819698, -0.00456964856803476, 8.256704069937644e-05, -7.647024329207033e-07, 3.777883770979739e-09, -9.510788922951933e-12, 9.608345979575196e-15 };
					    fillPolynomialLut(9, coeff, c, mapB);
				   	} else {
					    coeff = -coeff;
                        c = new double[] { -8.497313654913142, 2.1355331101208783, -0.25909400754870027, 0.007809635904131711, -0.00011709392370260873, 9.656441087228658e-07, -4.422549751768221e-09, 1.0545373009968119e-11, -1.0216146915263631e-14 };
                        fillPolynomialLut(9, coeff, c, mapR);
					
                        c = new double[] { -1.5564108896037183, -2.6183768924843256, -0.005328204478338887, 0.0013505760811267256, -2.782120746807522e-05, 2.644324964744482e-07, -1.295728308022647e-09, 3.1741184273072714e-12, -3.0844255042392797e-15 };
                        fillPolynomialLut(9, coeff, c, mapG);
					
                        c = new double[] { 5.448915442317173, -10.702854090953917, 0.4065011183028328, -0.007211533298881264, 6.343650110953094e-05, -2.703685464583204e-07, 4.1666209730506297e-10, 4.4982490372355595e-13, -1.5077394230252924e-15 };
                        fillPolynomialLut(9, coeff, c, mapB);
				   	}
                }
                applyCurves(mapR, mapG, mapB, colors);
                break;
        	// Effect 8 works only through helper calls; with the zeroed tables from buildLuts, the
        	// closing applyCurves leaves every channel as is and only sets alpha to 255.
        	case 8:
        		// Reset the curves
        		for (int i = 1; i < 256; i++) {
        		    mapR[i] = 0;
        		    mapG[i] = 0;
        		    mapB[i] = 0;
        		}
                
                // Each channel's sign picks a subtract or an add helper, and every helper gets a
                // positive amount; luminance chooses between decreaseDarkContrast and
                // increaseDarkContrast the same way.
                if(redAdjustment != 0) {
				   	if(redAdjustment > 0) ColorEffects.subtractRedFromBlue(redFactor, colors);
				   	else ColorEffects.addRedFromBlue(-redFactor, colors);
                }

                if(greenAdjustment != 0) {
				   	if(greenAdjustment > 0) ColorEffects.subtractGreenFromRed(greenFactor, colors);
				   	else ColorEffects.addGreenFromRed(-greenFactor, colors);
                }

                if(blueAdjustment != 0) {
				   	if(blueAdjustment > 0) ColorEffects.subtractBlueFromGreen(blueFactor, colors);
				   	else ColorEffects.addBlueFromGreen(-blueFactor, colors);
                }
                                
                if(luminanceAdjustment != 0) {
				   	if(luminanceAdjustment > 0) ColorEffects.decreaseDarkContrast(luminanceFactor, colors);
				   	else ColorEffects.increaseDarkContrast(-luminanceFactor, colors);
                }
                applyCurves(mapR, mapG, mapB, colors);
        		break;
        	// Any other index leaves tables and colors as they were.
        	default:
        		break;
	        
	    }
	}
	
	/**
	 * Curve builder that run uses: same index layout and red, green, blue, luminance order as
	 * buildCurves, with partly different arrays and scales and ColorEffects helpers. Several
	 * negative branches negate the factor variable itself instead of using a separate coeff. Cases
	 * 5 and 8 return without applyCurves, so there only the helpers act on colors and alpha is not
	 * rewritten.
	 */
	private static void buildLegacyCurves(int[] mapR, int[] mapG, int[] mapB, int effectIndex, int redAdjustment, int greenAdjustment, int blueAdjustment, int luminanceAdjustment, int[] colors) {
		float redFactor = redAdjustment * 0.01F;
		float greenFactor = greenAdjustment * 0.01F;
		float blueFactor = blueAdjustment * 0.01F;
		float luminanceFactor = luminanceAdjustment * 0.01F;
		// c starts as ten zeros; every case reassigns it before use except effect 1's luminance
		// path, which reads whatever the blue branch left. fillPolynomialLut reads only the first
		// nine entries.
		double c[] = new double[10];
				
		switch(effectIndex) {
			case 0: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    if(redAdjustment != 0) {
			    	// Red scales its curve by 1.5 times the magnitude: red 40 fills mapR from the
			    	// first array with factor 0.6, red -40 from the second array with 0.6 as well.
			    	if(redAdjustment > 0) {
			    		c = new double[] { -1.0641156891977204, 1.0623110532944942, -0.09598920727524818, 0.0031991593798564692, -5.071908792777214e-05, 4.273819782136496e-07, -1.9639876822245306e-09, 4.648202115084651e-12, -4.437364789664186e-15 };
			    		fillPolynomialLut(9, redFactor * 1.5f, c, mapR);
			    	} else {
			    		c = new double[] { -0.30317387563308795, -0.7534495393323455, 0.07774264550696991, -0.0026891558521940206, 4.2762669689175156e-05, -3.5667153483852014e-07, 1.6126342615417993e-09, -3.7434720098517025e-12, 3.4989738842042687e-15 };
						fillPolynomialLut(9, -redFactor * 1.5f, c, mapR);
			    	}
			    }

			    // Positive green fills mapG; negative green leaves mapG zero and passes the
			    // magnitude to reduceGreenByRed. Blue below uses helpers only, so mapB is never
			    // filled in this effect.
			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) {
			    		c = new double[] { -0.39210591979045084, -0.0712804102430505, 0.005325072462264888, 4.660544252494134e-05, -2.786238918968549e-06, 3.365332821680016e-08, -1.8729657908007502e-10, 5.065517404214314e-13, -5.383530662919361e-16 };
						fillPolynomialLut(9, greenFactor, c, mapG);
			    	} else {
						ColorEffects.reduceGreenByRed(-greenFactor, colors);
			    	}
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
						ColorEffects.addBlueFromRedDiff(blueFactor, colors);
			    	} else {
						ColorEffects.subtractBlueFromRedDiff(-blueFactor, colors);
			    	}
			    }
					
			    if(luminanceAdjustment != 0) {
			    	// Positive luminance refills mapR and mapG from the arrays positive red and
			    	// green use, at different scales, discarding those fills; luminance 40 gives
			    	// mapR factor 0.3, mapG factor 0.6 and an addBlueFromRedDiff amount of 0.22.
			    	if(luminanceAdjustment > 0) {
						ColorEffects.addBlueFromRedDiff(0.55F * luminanceFactor, colors);

						c = new double[] { -1.0641156891977204, 1.0623110532944942, -0.09598920727524818, 0.0031991593798564692, -5.071908792777214e-05, 4.273819782136496e-07, -1.9639876822245306e-09, 4.648202115084651e-12, -4.437364789664186e-15 };
						fillPolynomialLut(9, luminanceFactor * 0.5f * 1.5f, c, mapR);					

						c = new double[] { -0.39210591979045084, -0.0712804102430505, 0.005325072462264888, 4.660544252494134e-05, -2.786238918968549e-06, 3.365332821680016e-08, -1.8729657908007502e-10, 5.065517404214314e-13, -5.383530662919361e-16 };
						fillPolynomialLut(9, luminanceFactor * 0.5f * 3, c, mapG);
					} else {
						// luminanceFactor becomes the magnitude before driving two helpers and
						// mapR; mapG keeps any positive-green table from above.
						luminanceFactor = -luminanceFactor;
						ColorEffects.reduceGreenByRed(0.8F * luminanceFactor, colors);
						ColorEffects.subtractBlueFromRedDiff(1.75F * luminanceFactor, colors);

						c = new double[] { -0.30317387563308795, -0.7534495393323455, 0.07774264550696991, -0.0026891558521940206, 4.2762669689175156e-05, -3.5667153483852014e-07, 1.6126342615417993e-09, -3.7434720098517025e-12, 3.4989738842042687e-15 };
						fillPolynomialLut(9, luminanceFactor * 0.75f, c, mapR);					
					}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;
			}
			
			// Effect 1 here uses tables only; red and green hold their array in a local curve,
			// while blue leaves its array in c for the luminance branch to reuse.
			case 1: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    if(redAdjustment != 0) {
			    	double[] curve;
			    	// The negative branch picks the array and negates redFactor in one block, so
			    	// the fill below always gets the magnitude.
			    	if(redAdjustment > 0) curve = new double[] { 1.1547905877651377, -0.5095676833715089, 0.012095592769036816, 3.3058511363642424e-05, -2.5557047482376887e-06, 2.3754676924666292e-08, -9.34033820118703e-11, 1.588597711496775e-13, -8.216390888398546e-17 };
					else {curve = new double[] { 1.36743870409531, -0.39973287631257054, 0.0193082871382254, -0.0005288018391847776, 6.669019314052508e-06, -4.173398810071984e-08, 1.2991663423844788e-10, -1.7296884656850824e-13, 4.575722853065846e-17 }; redFactor = -redFactor;}
						
					fillPolynomialLut(9, redFactor, curve, mapR);
			    }

			    if(greenAdjustment != 0) {
			    	double[] curve;
				    if(greenAdjustment > 0) curve = new double[] { -0.44023416635730594, 0.017667223401063917, -0.010729765161542278, 0.0005768101518488587, -1.0530773787487434e-05, 9.383164569028839e-08, -4.457041501322938e-10, 1.0850396363114345e-12, -1.065200190234214e-15 };
					else {curve = new double[] { 0.17677892019516506, -0.6379736789105344, 0.022585090421698976, -0.0007502791639706566, 1.352843922023612e-05, -1.261681244716508e-07, 6.270651069495763e-10, -1.5846283020532274e-12, 1.603113507828582e-15 }; greenFactor = -greenFactor;}
						
					fillPolynomialLut(9, greenFactor, curve, mapG);
			    }

			    // The blue curve chosen here is reused by the luminance adjustment below
			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
			    		c = new double[] { -1.5543782544430873, -0.033092430676904094, 0.0070888697961017, -1.183417467736003e-05, -2.548501103277571e-06, 3.8198659619207174e-08, -2.360777803824774e-10, 6.813017665183937e-13, -7.566180337568797e-16 };
			    		// Blue is scaled by 5 when positive and by 2 when negative: blue 10 gives
			    		// factor 0.5, blue -10 gives 0.2.
			    		fillPolynomialLut(9, blueFactor * 5, c, mapB);
			    	} else {
			    		c = new double[] { 2.034855964869526, -3.131216859649186, 0.13970618051666264, -0.00279465059798071, 3.0216590609703264e-05, -1.8773188298616848e-07, 6.708998913831825e-10, -1.2828953462849984e-12, 1.0171290305272261e-15 };
			    		fillPolynomialLut(9, -blueFactor * 2, c, mapB);
			    	}
			    }
					
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
				    	// Positive luminance fills mapR and mapG from inline arrays and mapB from
				    	// c at five times the factor, whichever blue array c holds. With
				    	// blueAdjustment zero, c is still the ten zeros, so every mapB entry
				    	// becomes -(int)0.0, that is 0.
				    	fillPolynomialLut(9, luminanceFactor, new double[] { 0.7975161605246135, -0.4115850977133136, 0.016034298024709685, -0.0002835807203089651, 3.6727126621288663e-06, -3.311189181822212e-08, 1.78065818968128e-10, -5.001297273707278e-13, 5.617954059487571e-16 }, mapR);

						fillPolynomialLut(9, luminanceFactor, new double[] { -0.4859732563244785, 0.07496419960326724, -0.00988230511503476, 0.0004458321054270608, -7.661013248239308e-06, 6.59882907800472e-08, -3.066526658964313e-10, 7.349567261076061e-13, -7.126866544646499e-16 }, mapG);

						fillPolynomialLut(9, luminanceFactor * 5, c, mapB);
			    	} else {
			    		// Negative luminance scales c by two times the magnitude for mapB, under
			    		// the same reuse of c, and gives red and green fresh curves of their own.
			    		luminanceFactor = -luminanceFactor;
			    		fillPolynomialLut(9, luminanceFactor, new double[] { -0.7433095483004895, -0.11567042757757355, 0.01397849859339042, -0.0006009992596427939, 9.737072347017347e-06, -7.732684640232506e-08, 3.2570298762056586e-10, -6.997553519473308e-13, 6.040857586953552e-16 }, mapR);

						fillPolynomialLut(9, luminanceFactor, new double[] { -0.5860877387718917, -0.3343354982929277, 0.011507908983033025, -0.0006263430537230115, 1.3604622040872605e-05, -1.3765349931023112e-07, 7.166880244929802e-10, -1.869856552611107e-12, 1.93918913246664e-15 }, mapG);

						fillPolynomialLut(9, luminanceFactor * 2, c, mapB);
			    	}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;
			}
			
			// Effect 2 here uses tables for red and green and the helpers coolTint and
			// shiftBlueTowardGreen for both blue and luminance; mapB is never filled.
			case 2: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    // Red 30 fills mapR from the first array with 0.3; red -30 flips redFactor to 0.3
			    // and uses the second array.
			    if(redAdjustment != 0) {
			    	if(redAdjustment > 0) {
			    		c = new double[] { 2.233660898475585, -0.9244266086783951, 0.039944545115955854, -0.0007047940481037476, 6.161971900618225e-06, -2.74231425690142e-08, 5.378036921153434e-11, -7.96924790060822e-15, -7.791051980666248e-17 };
						fillPolynomialLut(9, redFactor, c, mapR);
					} else {
						redFactor = -redFactor;
						c = new double[] { 1.8117661518168278, -0.7768884596313521, 0.03376027002139079, -0.0006299718546277019, 6.1408924699736996e-06, -3.333908539242023e-08, 1.0027126116193028e-10, -1.5264058434640732e-13, 8.726036825164422e-17 };
						fillPolynomialLut(9, redFactor, c, mapR);
					}
			    }

			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) {
			    		c = new double[] { -0.3889292894654239, -0.0836031694774944, -0.0005503013699196115, 0.0001762770843066789, -4.082170610628399e-06, 4.0219706643304746e-08, -2.0033188347134964e-10, 4.975434218492762e-13, -4.907662297781334e-16 };
						fillPolynomialLut(9, greenFactor, c, mapG);
			    	} else {
			    		greenFactor = -greenFactor;
			    		c = new double[] { -0.43386963458797945, -0.0763547036666758, 0.004180524821733346, -9.065204018776844e-05, 1.151677332035202e-06, -9.610952499937692e-09, 5.0270318139960796e-11, -1.4362418846862978e-13, 1.6740009675050313e-16 };
						fillPolynomialLut(9, greenFactor, c, mapG);
			    	}
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
						// Blue is scaled by 1.5 only when positive: blue 20 gives coolTint 0.3,
						// blue -20 gives shiftBlueTowardGreen 0.2.
						ColorEffects.coolTint(blueFactor * 1.5f, colors);
					} else {
						blueFactor = -blueFactor;
						ColorEffects.shiftBlueTowardGreen(blueFactor, colors);
					}
			    }
					
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
						ColorEffects.coolTint(1.7F * luminanceFactor, colors);

						c = new double[] { 2.233660898475585, -0.9244266086783951, 0.039944545115955854, -0.0007047940481037476, 6.161971900618225e-06, -2.74231425690142e-08, 5.378036921153434e-11, -7.96924790060822e-15, -7.791051980666248e-17 };
						fillPolynomialLut(9, luminanceFactor, c, mapR);					

						c = new double[] { -0.3834694553442992, -0.08765514679717709, -0.0004535025935226778, 0.00017998034552187876, -4.236347992871146e-06, 4.2296220484496593e-08, -2.1363905703851476e-10, 5.388503200123976e-13, -5.406267044165863e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapG);
						
						// As in the matching effect of buildCurves, this -20 covers all 256 levels
						// of mapR and mapG, on top of the luminance curves that replaced the red
						// and green tables.
						for (int i = 0; i < 256; i++) {
							mapR[i] -= 20;
							mapG[i] -= 20;
						}
					} else {
						luminanceFactor = -luminanceFactor;
						ColorEffects.shiftBlueTowardGreen(luminanceFactor, colors);

						c = new double[] { 1.5515711743274099, -0.6784009841942322, 0.0275552871749823, -0.0004678237389881449, 3.903701528472507e-06, -1.5860935222508837e-08, 2.3124223374870064e-11, 2.5922999994731906e-14, -8.07405476106632e-17 };
						fillPolynomialLut(9, luminanceFactor, c, mapR);

						c = new double[] { -0.38848047416808307, -0.11489903236670009, 0.005723505280058538, -9.795366056355598e-05, 8.189817396298856e-07, -4.092671699247179e-09, 1.4763638885305055e-11, -3.80473088269597e-14, 4.698714935404677e-17 };
						fillPolynomialLut(9, luminanceFactor, c, mapG);					
					}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;
			}
			
			// Effect 3 here uses the same array for both signs of red and of blue, so only the
			// magnitude of each reaches mapR and mapB.
			case 3: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    // Worked: red 60 and red -60 both fill mapR from this array with factor 0.6.
			    if(redAdjustment != 0) {
			    	if(redAdjustment > 0) {
			    		c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
						fillPolynomialLut(9, redFactor, c, mapR);
					} else {
						redFactor = -redFactor;
						c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
						fillPolynomialLut(9, redFactor, c, mapR);
					}
			    }

			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) {
			    		// Green is helper-only here: reduceGreenByRed for positive values,
			    		// boostGreenByRed for negative ones, each with the magnitude.
			    		ColorEffects.reduceGreenByRed(greenFactor, colors);
			    	} else {
			    		ColorEffects.boostGreenByRed(-greenFactor, colors);
			    	}
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
			    		c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
						fillPolynomialLut(9, blueFactor, c, mapB);
					} else {
						blueFactor = -blueFactor;
						c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
						fillPolynomialLut(9, blueFactor, c, mapB);
					}
			    }
					
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
						c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
						// These fills replace any mapR or mapB built by the red or blue branch.
						// reduceGreenByRed then runs on colors after any green-branch filter.
						fillPolynomialLut(9, luminanceFactor, c, mapR);
						
						c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);
					
						ColorEffects.reduceGreenByRed(luminanceFactor, colors);
					} else {
						// The negative path mirrors the positive one with the magnitude, again
						// replacing mapR and mapB, and ends with boostGreenByRed after any
						// green-branch helper.
						luminanceFactor = -luminanceFactor;
						c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
						fillPolynomialLut(9, luminanceFactor, c, mapR);

						c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);						
						
						ColorEffects.boostGreenByRed(luminanceFactor, colors);
					}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;		
			}
			
			// Effect 4 here builds the same tables as effect 4 of buildCurves; green goes through
			// subtractWarmTint or addWarmTint instead of the tint helpers used there.
			case 4: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    if(redAdjustment != 0) {
			    	if(redAdjustment > 0) {
			    		c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
						fillPolynomialLut(9, redFactor, c, mapR);
					} else {
						redFactor = -redFactor;
			    		c = new double[] { 1.967572103800835, -0.708492531382483, 0.02763232002598622, -0.00042725909081392033, 2.9152256732644012e-06, -5.86205783544275e-09, -2.8145420725174002e-11, 1.5777514214823935e-13, -2.161019703317148e-16 };
						fillPolynomialLut(9, redFactor, c, mapR);
					}
			    }

			    // Green builds no table; subtractWarmTint gets greenFactor when positive and
			    // addWarmTint its magnitude when negative.
			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) {
			    		ColorEffects.subtractWarmTint(greenFactor, colors);
			    	} else {
			    		ColorEffects.addWarmTint(-greenFactor, colors);
			    	}
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
			    		c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
						fillPolynomialLut(9, blueFactor, c, mapB);
					} else {
						blueFactor = -blueFactor;
			    		c = new double[] { -1.2239476154752793, -0.08376725998721987, 0.01273590230865042, -0.0003943408629996017, 5.63348472183578e-06, -4.406439182917054e-08, 1.9485861299274594e-10, -4.568921259494986e-13, 4.407792710704258e-16 };
						fillPolynomialLut(9, blueFactor, c, mapB);
					}
			    }
					
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
						c = new double[] { 1.9802929515053398, -0.8333541384157511, 0.03542884264536835, -0.0006213179862972421, 5.429419192060294e-06, -2.433486346533588e-08, 4.942828372023432e-11, -1.5748299340927072e-14, -5.573480085120427e-17 };
						// These fills replace the red and blue curves from the branches above.
						// subtractWarmTint compounds with any green-branch filter.
						fillPolynomialLut(9, luminanceFactor, c, mapR);
						
						c = new double[] { -1.4760797024868435, -0.09261149123862551, 0.014421404532573942, -0.00045235113574609463, 6.53993580375264e-06, -5.16532475172194e-08, 2.3006078618452317e-10, -5.421915066029071e-13, 5.250399763420427e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);
					
						ColorEffects.subtractWarmTint(luminanceFactor, colors);
					} else {
						// Negative luminance uses arrays different from the red and blue branches
						// and ends with addWarmTint at the magnitude.
						luminanceFactor = -luminanceFactor;
						c = new double[] { 1.1082726217569925, -0.6460670892573787, 0.025841777228243885, -0.00040042533847810865, 2.6827107130896715e-06, -4.658865588413926e-09, -3.179643958359876e-11, 1.6372841095231336e-13, -2.2008936800578261e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapR);

						c = new double[] { -1.7282117895049147, -0.10145572248864648, 0.016106906756383915, -0.0005103614084888722, 7.4463868856098774e-06, -5.9242103204749415e-08, 2.6526295937380057e-10, -6.27490887250047e-13, 6.09300681607277e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);						
						
						ColorEffects.addWarmTint(luminanceFactor, colors);
					}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;		
			}
			// Effect 5 here works only through ColorEffects helpers and returns without
			// applyCurves, so the reset tables are not applied and alpha stays as the helpers
			// leave it.
			case 5: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    if(redAdjustment != 0) {
			    	// Positive red calls applyInverseRedCurve with redFactor, negative red
			    	// applyRedCurve with the magnitude; green and blue follow the same pattern
			    	// with their reduce and boost helpers.
			    	if(redAdjustment > 0) ColorEffects.applyInverseRedCurve(redFactor, colors);
					else ColorEffects.applyRedCurve(-redFactor, colors);
			    }

			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) ColorEffects.reduceGreenCurve(greenFactor, colors);
					else ColorEffects.boostGreenCurve(-greenFactor, colors);
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) ColorEffects.reduceBlueCurve(blueFactor, colors);
					else ColorEffects.boostBlueCurve(-blueFactor, colors);
			    }
					
			    // Luminance calls the three channel helpers again after the per-channel calls, so
			    // one helper can run twice with separate amounts.
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
						ColorEffects.applyInverseRedCurve(luminanceFactor, colors);
						ColorEffects.reduceGreenCurve(luminanceFactor, colors);
						ColorEffects.reduceBlueCurve(luminanceFactor, colors);
					} else {
						luminanceFactor = -luminanceFactor;
		    			ColorEffects.applyRedCurve(luminanceFactor, colors);
		    			ColorEffects.boostGreenCurve(luminanceFactor, colors);
		    			ColorEffects.boostBlueCurve(luminanceFactor, colors);
					}
			    }
				break;
			}
			
			// Effect 6 here uses tables only: each channel and each luminance sign picks its own
			// array and scales it by the magnitude.
			case 6: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    if(redAdjustment != 0) {
			    	if(redAdjustment > 0) {
			    		c = new double[] { -2.41104908713314, 0.9022432770741896, -0.09224478587364478, 0.003178564573293462, -5.167563086254547e-05, 4.47438307390631e-07, -2.118677583979789e-09, 5.180182733501612e-12, -5.1201507826561965e-15 };
			    		fillPolynomialLut(9, redFactor, c, mapR);
					} else {
			    		redFactor = -redFactor;
			    		c = new double[] { 6.939988435445495, -2.787085879470814, 0.17794959213057512, -0.004854369730184838, 6.913028895868991e-05, -5.516096739379407e-07, 2.4758612345684814e-09, -5.833430120369959e-12, 5.612479094915931e-15 };
			    		fillPolynomialLut(9, redFactor, c, mapR);
					}
			    }

			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) {
			    		c = new double[] { -0.4141897778398631, -0.04469097018007907, -0.004880994155124188, 0.0003383907844327302, -6.798654847584528e-06, 6.16339059457645e-08, -2.7558065700856143e-10, 5.878810949601192e-13, -4.717165246054694e-16 };
			    		fillPolynomialLut(9, greenFactor, c, mapG);
			    	} else {
			    		greenFactor = -greenFactor;
			    		c = new double[] { -0.12634619968619631, -0.4213037024943481, 0.03226017863584981, -0.0009504763111744473, 1.4104690296888531e-05, -1.1313350663769701e-07, 4.907752745673354e-10, -1.0801370059577043e-12, 9.456225973142604e-16 };
			    		fillPolynomialLut(9, greenFactor, c, mapG);
			    	}
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
			    		c = new double[] { -1.8463324594464332, 0.2626685317304979, -0.023666728694555952, 0.0009955519879608886, -1.9063247021767767e-05, 1.8355463653262028e-07, -9.224977936998972e-10, 2.318282407953395e-12, -2.306695129544697e-15 };
			    		fillPolynomialLut(9, blueFactor, c, mapB);
					} else {
			    		blueFactor = -blueFactor;
			    		c = new double[] { -1.054779667130978, -0.4878782389959669, 0.05614322770898125, -0.0020233476349995365, 3.419907025547295e-05, -3.057504749834708e-07, 1.4801252228023152e-09, -3.667876013826598e-12, 3.652320147363363e-15 };
			    		fillPolynomialLut(9, blueFactor, c, mapB);
					}
				}
					
			    // Both luminance signs rewrite all three tables, so a nonzero luminance overrides
			    // this effect's red, green and blue settings.
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
			    		c = new double[] { -1.8939635528580618, 0.7065605246331501, -0.08012006192512501, 0.002896336765459313, -4.873753465870474e-05, 4.343975854815856e-07, -2.1111330711580183e-09, 5.28845196716661e-12, -5.349155178946342e-15 };
						fillPolynomialLut(9, luminanceFactor, c, mapR);

						c = new double[] { -0.4243393975877314, -0.04174146691911507, -0.003908692805542465, 0.0002666584104086521, -5.028537039578294e-06, 4.1493408360730385e-08, -1.5974357514607866e-10, 2.6034809928458567e-13, -1.0983590092767317e-16 };
						fillPolynomialLut(9, luminanceFactor, c, mapG);

						c = new double[] { -1.704678009714037, 0.14440392564001683, -0.012514069282101956, 0.0006227265422568203, -1.3311470479913204e-05, 1.3772775140703996e-07, -7.282939606863205e-10, 1.904769960580748e-12, -1.9616775673812354e-15 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);
			    	} else {
			    		luminanceFactor = -luminanceFactor;
			    		c = new double[] { 6.943015288496004, -2.787804150005141, 0.17803637214134765, -0.004868699917170066, 6.963693591542708e-05, -5.587335498667158e-07, 2.5232941372425034e-09, -5.983359307746373e-12, 5.7938487034685255e-15 };
			    		fillPolynomialLut(9, luminanceFactor, c, mapR);

						c = new double[] { -0.22263998779350658, -0.2961568713218112, 0.019773298187653852, -0.0005020483003760765, 6.392282997658039e-06, -4.2663419081099316e-08, 1.4027552343993018e-10, -1.8428301578162468e-13, 2.4465841683943817e-17 };
						fillPolynomialLut(9, luminanceFactor, c, mapG);

						c = new double[] { -0.9794078126521022, -0.5380675988890933, 0.05999570357845433, -0.002131827493708023, 3.565931387876295e-05, -3.158030296569353e-07, 1.51430563319021e-09, -3.7145328573147335e-12, 3.657711039479486e-15 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);
			    	}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;
			}
			
			// Effect 7 here uses tables only, each channel choosing its array by sign, with
			// luminance damped before use.
			case 7: {
				// Reset the curves
			    for (int i = 1; i < 256; i++) {
			        mapR[i] = 0;
			        mapG[i] = 0;
			        mapB[i] = 0;
			    }
					
			    if(redAdjustment != 0) {
			    	if(redAdjustment > 0) {
			    		c = new double[] { 12.308295657684361, -4.98860284353108, 0.377009127361239, -0.011186185723750248, 0.00017015049158447315, -1.4114908394941574e-06, 6.453858605351221e-09, -1.529887979998722e-11, 1.470210426566053e-14 };
			    		fillPolynomialLut(9, redFactor, c, mapR);
					} else {
			    		redFactor = -redFactor;
			    		c = new double[] { -4.889641112241037, 1.22094016183978, -0.21134735885530231, 0.006635621335868336, -0.00010124054956356053, 8.417565463235264e-07, -3.866386794209332e-09, 9.217976207134626e-12, -8.913463233054161e-15 };
			    		fillPolynomialLut(9, redFactor, c, mapR);
					}
			    }

			    if(greenAdjustment != 0) {
			    	if(greenAdjustment > 0) {
			    		c = new double[] { 0.06439182751598338, -1.0711255270288689, 0.15105231197481986, -0.005430404218541173, 9.304836017633378e-05, -8.287124550997062e-07, 3.951941655718889e-09, -9.6075283657955e-12, 9.375795698495142e-15 };
			    		fillPolynomialLut(9, greenFactor, c, mapG);
			    	} else {
			    		greenFactor = -greenFactor;
			    		c = new double[] { -0.597022847353891, -2.563738511118358, -0.02383895466985461, 0.0020729906714228655, -3.980457471880504e-05, 3.682129448467638e-07, -1.7882537779379783e-09, 4.389690908418631e-12, -4.305430878041098e-15 };
			    		fillPolynomialLut(9, greenFactor, c, mapG);
			    	}
			    }

			    if(blueAdjustment != 0) {
			    	if(blueAdjustment > 0) {
			    		c = new double[] { -0.7639470695898041, -0.8726868425406572, 0.14225626356552323, -0.005411203013018327, 9.723918336462247e-05, -9.000426628803201e-07, 4.433370820673176e-09, -1.1088035523198095e-11, 1.1100709674075607e-14 };
						fillPolynomialLut(9, blueFactor, c, mapB);
					} else {
			    		blueFactor = -blueFactor;
			    		c = new double[] { 8.278608302128816, -11.226455420443408, 0.42188850671743106, -0.007311612075388417, 6.192232967468894e-05, -2.442616713840329e-07, 2.6505212365930337e-10, 8.448000653403729e-13, -1.897241925544736e-15 };
						fillPolynomialLut(9, blueFactor, c, mapB);
					}
			    }
					
			    if(luminanceAdjustment != 0) {
			    	if(luminanceAdjustment > 0) {
			    		// Positive luminance is scaled by 0.75 before the fills: luminance 60
			    		// gives 0.6 * 0.75 = 0.45 for all three tables.
			    		luminanceFactor *= 0.75f;
						c = new double[] { 13.174382878231832, -5.543721634984115, 0.40719884532426887, -0.011929059274860893, 0.00018024476787324964, -1.4915406164550064e-06, 6.820002341739115e-09, -1.6189052917582626e-11, 1.558955944356529e-14 };
						fillPolynomialLut(9, luminanceFactor, c, mapR);
						
						c = new double[] { 0.036799939761550604, -1.0322548336054174, 0.1431233528572805, -0.005139070591832635, 8.830089662104319e-05, -7.86748580286395e-07, 3.74249341809595e-09, -9.054281424486264e-12, 8.777158228424443e-15 };
						fillPolynomialLut(9, luminanceFactor, c, mapG);
						
						c = new double[] { -1.7803205176827461, -0.5601556871939168, 0.1239866532332392, -0.004949482439302104, 9.131227511249277e-05, -8.577554070847736e-07, 4.260441567127647e-09, -1.070319441793636e-11, 1.073604871531194e-14 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);
			    	} else {
			    		luminanceFactor = -luminanceFactor;
			    		// Negative luminance becomes the magnitude and is scaled by 0.65:
			    		// luminance -60 gives 0.6, then 0.39.
			    		luminanceFactor *= 0.65f;
			    		c = new double[] { -8.497313654913142, 2.1355331101208783, -0.25909400754870027, 0.007809635904131711, -0.00011709392370260873, 9.656441087228658e-07, -4.422549751768221e-09, 1.0545373009968119e-11, -1.0216146915263631e-14 };
			    		fillPolynomialLut(9, luminanceFactor, c, mapR);

						c = new double[] { -1.5564108896037183, -2.6183768924843256, -0.005328204478338887, 0.0013505760811267256, -2.782120746807522e-05, 2.644324964744482e-07, -1.295728308022647e-09, 3.1741184273072714e-12, -3.0844255042392797e-15 };
						fillPolynomialLut(9, luminanceFactor, c, mapG);

						c = new double[] { 5.448915442317173, -10.702854090953917, 0.4065011183028328, -0.007211533298881264, 6.343650110953094e-05, -2.703685464583204e-07, 4.1666209730506297e-10, 4.4982490372355595e-13, -1.5077394230252924e-15 };
						fillPolynomialLut(9, luminanceFactor, c, mapB);
			    	}
			    }
			    applyCurves(mapR, mapG, mapB, colors);
				break;
			}
			
			// Uses the same helpers as effect 8 of buildCurves, but without a final applyCurves
			// pass, so the reset tables are not applied and alpha is not rewritten.
			case 8:
				// Reset the curves
				for (int i = 1; i < 256; i++) {
				    mapR[i] = 0;
				    mapG[i] = 0;
				    mapB[i] = 0;
				}
	        
			    if(redAdjustment != 0) {
				   	if(redAdjustment > 0) ColorEffects.subtractRedFromBlue(redFactor, colors);
				   	else ColorEffects.addRedFromBlue(-redFactor, colors);
			    }

			    if(greenAdjustment != 0) {
				   	if(greenAdjustment > 0) ColorEffects.subtractGreenFromRed(greenFactor, colors);
				   	else ColorEffects.addGreenFromRed(-greenFactor, colors);
			    }

			    if(blueAdjustment != 0) {
				   	if(blueAdjustment > 0) ColorEffects.subtractBlueFromGreen(blueFactor, colors);
				   	else ColorEffects.addBlueFromGreen(-blueFactor, colors);
			    }
			                    
			    if(luminanceAdjustment != 0) {
				   	if(luminanceAdjustment > 0) ColorEffects.decreaseDarkContrast(luminanceFactor, colors);
				   	else ColorEffects.increaseDarkContrast(-luminanceFactor, colors);
			    }
				break;
			// Indices outside 0 to 8 do nothing; run passes only 0 to 8.
			default:
				break;
		}	
	}

	// Adds the per-channel curve offsets to every pixel, clamps to 0..255 and makes it opaque
	public static void applyCurves(int[] mr, int[] mg, int[] mb, int[] colors) {
		// Each table needs at least 256 entries because channel levels 0 to 255 index it directly;
		// an empty colors array leaves nothing to do.
		int length = colors.length;
		// 255 << 24 is 0xFF000000, a negative int; OR-ing it in replaces whatever alpha the pixel
		// had.
		int alpha = 255 << 24;		
		for (int i = 0; i < length; i++) {
			int pixel = colors[i];
			// Shift binds tighter than &, so this is (pixel >> 16) & 0xff, and the mask drops the
			// copies of the sign bit that the arithmetic shift brings in when alpha's top bit is
			// set.
			int red = pixel >> 16 & 0xff;
			int green = pixel >> 8 & 0xff;
			int blue = pixel & 0xff;
			// Each table is indexed by the channel's own current level. Worked: pixel 0x80402010
			// with mr[0x40] = -70 and zero green and blue offsets gives red 64 - 70 = -6, clamped
			// to 0, so the pixel becomes 0xFF002010.
			int redPrime = red + mr[red];
			int greenPrime = green + mg[green];
			int bluePrime = blue + mb[blue];
			
			// Clamping keeps each channel within one byte, so the shifts in the final packing
			// cannot spill into a neighbouring channel.
			if (redPrime > 255) redPrime = 255;
			else if (redPrime < 0) redPrime = 0;
				
			if (greenPrime > 255) greenPrime = 255;
			else if (greenPrime < 0) greenPrime = 0;
				
			if (bluePrime > 255) bluePrime = 255;
			else if (bluePrime < 0) bluePrime = 0;
				
			colors[i] = alpha | (redPrime << 16) | (greenPrime << 8) | bluePrime;
	    }
	}
	
    // Evaluates the polynomial for every level 0..255 and stores the negated, scaled result
    public static void fillPolynomialLut(int degree, float factor, double[] coeff, int[] buffer) {
        // Powers of x are built up term by term, so the sum uses coeff[0] to coeff[degree - 1] and
        // coeff needs at least degree entries; all calls in this class pass 9.
        double x;
        // Every one of the 256 entries is assigned, so earlier contents, including the result of
        // an earlier fill of the same table, are replaced rather than added to.
        for (int i = 0; i < 256; i++) {
            x = i;
            double sum = 0.0;
            double power = 1.0;
            // Worked: coefficients {2, 0.5} with degree 2 at i = 4 sum to 2 + 0.5 * 4 = 4; with
            // factor 0.5 the entry is -(int)2.0 = -2. At i = 0 only coeff[0] counts, because power
            // drops to 0 after the first term.
            for (int j = 0; j < degree; j++) {
                sum += coeff[j] * power;
                power = power * x;
            }
            // The cast truncates toward zero before negation, so 2.9 stores -2 and -2.9 stores 2;
            // a positive product thus lowers that level in applyCurves, and a zero factor stores
            // 0. Java's cast saturates values beyond the int range.
            buffer[i] = -(int) (sum * factor);
        }
    }
    
    /**
     * Gives each call its own zeroed tables, so no offset from one effect index carries into the
     * next; only colors carries results forward. effectIndex and the four adjustments pass through
     * to the chosen builder unchanged.
     */
    private static void buildLuts(int[] colors, boolean autoAdjust, int effectIndex, int redAdjustment, int greenAdjustment, int blueAdjustment, int luminanceAdjustment) {
    	// new int[256] arrays start at zero, which is what the builders rely on for index 0, the
    	// entry their reset loops skip.
    	int[] mapR = new int[256];
		int[] mapG = new int[256];
		int[] mapB = new int[256];
		
		Arrays.fill(mapR, 0);
		Arrays.fill(mapG, 0);
		Arrays.fill(mapB, 0);
      
		// Reset the curves
	    for (int i = 1; i < 256; i++) {
	        mapR[i] = 0;
	        mapG[i] = 0;
	        mapB[i] = 0;
	    }
			
	    // The flag selects the legacy curve set
	    if(autoAdjust) buildLegacyCurves( mapR, mapG, mapB, effectIndex, redAdjustment, greenAdjustment, blueAdjustment, luminanceAdjustment, colors);
	    else buildCurves( mapR, mapG, mapB, effectIndex, redAdjustment, greenAdjustment, blueAdjustment, luminanceAdjustment, colors);

	}
}
