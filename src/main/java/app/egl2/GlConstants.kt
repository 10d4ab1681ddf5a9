/*
 * OpenGL enum constants for framebuffers, texture parameters, draw modes, data types and shader
 * compile and link checks.
 */
package app.egl2

/**
 * Most enums are UInt, but clampToEdge, valueZero and valueOne stay Int and the two filter values
 * are Float. Kotlin does not convert these types implicitly, so each constant fits only a
 * parameter of its own type.
 */
private val framebuffer = 0x8D40.toUInt()
private val framebufferComplete = 0x8CD5.toUInt()
private val colorAttachment0 = 0x8CE0.toUInt()
val clampToEdge = 0x812F
val linearFilter = 0x2601.toFloat()
val nearestFilter = 0x2600.toFloat();
//Texture
val texWrapT = 0x2803.toUInt()
val texWrapS = 0x2802.toUInt()
val texMagFilter = 0x2800.toUInt()
val texMinFilter = 0x2801.toUInt()
val textureExternalOes = 0x8D65.toUInt()
val texture0 = 0x84C0.toUInt()
//Draw
val triangleStrip = 0x0005.toUInt()
private val triangleFan = 0x0006.toUInt()
private val triangles = 0x0004.toUInt()
val valueZero = 0
val valueOne = 0x0001
private val unsignedByteType = 0x1401.toUInt()
val floatType = 0x1406.toUInt()
private val rgba = 0x1908.toUInt()
val compileStatus = 0x8B81.toUInt()
val linkStatus = 0x8B82.toUInt()
val vertexShader = 0x8B31.toUInt()
val fragmentShader = 0x8B30.toUInt()

private val viewport = 0x0BA2
private val shaderStorageBuffer = 0x90D2.toUInt()
