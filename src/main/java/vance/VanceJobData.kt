/*
 * Gson-mapped job description with a job id, an optional name and a config. The config pairs a
 * module string with module-specific parameters and output settings. Each ModuleParams subclass
 * passes a fixed model_name to the base class and adds its own keyed fields. All classes except
 * ModuleParams and CartoonizeModuleParams override equals, hashCode and toString field by field,
 * so comparing two jobs cascades down through config, params and compression.
 */
package vance

import com.google.gson.annotations.SerializedName as KeyAlias

class VanceJobData(
    @field:KeyAlias("job")
    val job: String,
    @field:KeyAlias("name")
    val jobName: String?,
    @field:KeyAlias("config")
    val config: VanceJobConfig
) {
    /**
     * jobName is nullable; == treats two nulls as equal, and config equality goes through
     * VanceJobConfig.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VanceJobData) return false
        if (job != other.job) return false
        if (jobName != other.jobName) return false
        if (config != other.config) return false

        return true
    }

    override fun hashCode(): Int {
        var result = job.hashCode()
        // A null jobName contributes 0, so with a job hash h and a config hash c the result is
        // 31*(31*h+0)+c.
        result = 31 * result + (jobName?.hashCode() ?: 0)
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "VanceJobData(job=$job, jobName=$jobName, config=$config)"
    }

    /**
     * moduleParams is declared as the abstract base, so which subclass fields it carries depends
     * on the instance passed in.
     */
    class VanceJobConfig(
        @field:KeyAlias("module")
        private val module: String,
        @field:KeyAlias("module_params")
        private val moduleParams: ModuleParams,
        @field:KeyAlias("out_params")
        private val outParams: OutParams
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VanceJobConfig) return false
            if (module != other.module) return false
            // Dispatches to the subclass equals. Each subclass rejects other types, so configs
            // with different params subclasses never compare equal.
            if (moduleParams != other.moduleParams) return false
            if (outParams != other.outParams) return false

            return true
        }

        override fun hashCode(): Int {
            var result = module.hashCode()
            result = 31 * result + moduleParams.hashCode()
            result = 31 * result + outParams.hashCode()
            return result
        }

        override fun toString(): String {
            return "VanceJobConfig(module=$module, moduleParams=$moduleParams, outParams=$outParams)"
        }
    }
    
    /**
     * Holds the model_name key. The subclasses never compare it, because each one fixes its value
     * and equality already requires the same subclass.
     */
    abstract class ModuleParams(
        @field:KeyAlias("model_name")
        private val modelName: String
    )

    /**
     * Three Float strengths plus two booleans, sent under the keys autoparams and automodel.
     */
    class SharpenModuleParams(
        @field:KeyAlias("autoparams")
        private val autoParams: Boolean,
        @field:KeyAlias("automodel")
        private val automodel: Boolean,
        @field:KeyAlias("remove_blur")
        private val removeBlur: Float,
        @field:KeyAlias("suppress_noise")
        private val suppressNoise: Float,
        @field:KeyAlias("remove_artifacts")
        private val removeArtifacts: Float
    ) : ModuleParams("SharpenGeneralStable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SharpenModuleParams) return false
            if (autoParams != other.autoParams) return false
            if (automodel != other.automodel) return false
            // compareTo follows Float.equals semantics, so two NaN values count as equal here,
            // unlike with !=. This keeps equals consistent with the bit-based Float.hashCode used
            // below.
            if (removeBlur.compareTo(other.removeBlur) != 0) return false
            if (suppressNoise.compareTo(other.suppressNoise) != 0) return false
            if (removeArtifacts.compareTo(other.removeArtifacts) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = autoParams.hashCode()
            result = 31 * result + automodel.hashCode()
            result = 31 * result + removeBlur.hashCode()
            result = 31 * result + suppressNoise.hashCode()
            result = 31 * result + removeArtifacts.hashCode()
            return result
        }

        /**
         * The printed label is SharpenerModuleParams rather than the class name.
         */
        override fun toString(): String {
            return "SharpenerModuleParams(autoParams=$autoParams, automodel=$automodel, removeBlur=$removeBlur, suppressNoise=$suppressNoise, removeArtifacts=$removeArtifacts)"
        }
    }

    /**
     * The boolean here goes under auto_params, with an underscore, while SharpenModuleParams uses
     * autoparams.
     */
    class DenoiseModuleParams(
        @field:KeyAlias("auto_params")
        private val autoParams: Boolean,
        @field:KeyAlias("remove_noise")
        private val removeNoise: Int,
        @field:KeyAlias("sharpen")
        private val sharpen: Int
    ) : ModuleParams("DenoiseStable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DenoiseModuleParams) return false
            if (autoParams != other.autoParams) return false
            if (removeNoise != other.removeNoise) return false
            if (sharpen != other.sharpen) return false

            return true
        }

        /**
         * Example: true (hash 1231), 2 and 3 give 31*1231+2 = 38163, then 38163*31+3 = 1183056.
         */
        override fun hashCode(): Int {
            var result = autoParams.hashCode()
            result = 31 * result + removeNoise
            result = 31 * result + sharpen
            return result
        }

        override fun toString(): String {
            return "DenoiseModuleParams(autoParams=$autoParams, removeNoise=$removeNoise, sharpen=$sharpen)"
        }
    }

    /**
     * Uses a single integer key, render_factor.
     */
    class ColorizerModuleParams(
        @field:KeyAlias("render_factor")
        private val renderFactor: Int
    ) : ModuleParams("ColorizeStable_pth") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ColorizerModuleParams) return false
            if (renderFactor != other.renderFactor) return false

            return true
        }

        /**
         * The hash is the value itself, e.g. renderFactor 35 hashes to 35.
         */
        override fun hashCode(): Int {
            return renderFactor
        }

        override fun toString(): String {
            return "ColorizerModuleParams(renderFactor=$renderFactor)"
        }
    }

    /**
     * Two boolean switches, with_scratch and inpainting.
     */
    class RepairModuleParams(
        @field:KeyAlias("with_scratch")
        private val withScratch: Boolean,
        @field:KeyAlias("inpainting")
        private val inpainting: Boolean
    ) : ModuleParams("RepairStable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RepairModuleParams) return false
            if (withScratch != other.withScratch) return false
            if (inpainting != other.inpainting) return false

            return true
        }

        override fun hashCode(): Int {
            var result = withScratch.hashCode()
            result = 31 * result + inpainting.hashCode()
            return result
        }

        /**
         * The printed label is RestorerModuleParams.
         */
        override fun toString(): String {
            return "RestorerModuleParams(withScratch=$withScratch, inpainting=$inpainting)"
        }
    }

    /**
     * The singleFace key matches AnimeModuleParams, but the two classes never compare equal to
     * each other.
     */
    class SketchModuleParams(
        @field:KeyAlias("single_face")
        private val singleFace: Boolean,
        @field:KeyAlias("composite")
        private val composite: Boolean,
        @field:KeyAlias("sigma")
        private val sigma: Int,
        @field:KeyAlias("alpha")
        private val alpha: Int
    ) : ModuleParams("SketchStable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SketchModuleParams) return false
            if (singleFace != other.singleFace) return false
            if (composite != other.composite) return false
            if (sigma != other.sigma) return false
            if (alpha != other.alpha) return false

            return true
        }

        /**
         * Int fields are added directly after each multiply by 31, with no boxing.
         */
        override fun hashCode(): Int {
            var result = singleFace.hashCode()
            result = 31 * result + composite.hashCode()
            result = 31 * result + sigma
            result = 31 * result + alpha
            return result
        }

        override fun toString(): String {
            return "SketchModuleParams(singleFace=$singleFace, composite=$composite, sigma=$sigma, alpha=$alpha)"
        }
    }

    /**
     * Carries one flag, no_face_blur.
     */
    class PortraitBackgroundModuleParams(
        @field:KeyAlias("no_face_blur")
        private val noFaceBlur: Boolean
    ) : ModuleParams("PortraitMattingStable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PortraitBackgroundModuleParams) return false
            if (noFaceBlur != other.noFaceBlur) return false

            return true
        }

        override fun hashCode(): Int {
            return noFaceBlur.hashCode()
        }

        override fun toString(): String {
            return "PortraitBackgroundModuleParams(noFaceBlur=$noFaceBlur)"
        }
    }

    /**
     * Carries one integer, rescale.
     */
    class MattingModuleParams(
        @field:KeyAlias("rescale")
        private val rescale: Int
    ) : ModuleParams("MattingStable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MattingModuleParams) return false
            if (rescale != other.rescale) return false

            return true
        }

        override fun hashCode(): Int {
            return rescale
        }

        /**
         * The printed label is BackgroundModuleParams.
         */
        override fun toString(): String {
            return "BackgroundModuleParams(rescale=$rescale)"
        }
    }

    /**
     * Has no fields and inherits identity equality, so two separate instances, and configs holding
     * them, are never equal.
     */
    class CartoonizeModuleParams : ModuleParams("CartoonizeStable") {
    }

    /**
     * Compares and hashes only singleFace; the fixed model name is not included.
     */
    class AnimeModuleParams(
        @field:KeyAlias("single_face")
        private val singleFace: Boolean,
    ) : ModuleParams("Animegan2Stable") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnimeModuleParams) return false
            if (singleFace != other.singleFace) return false
            return true
        }

        override fun hashCode(): Int {
            return singleFace.hashCode()
        }

        override fun toString(): String {
            return "AnimeModuleParams(singleFace=$singleFace)"
        }
    }

    /**
     * Nested as the compress object inside OutParams; its hash is the quality value, e.g. 80
     * hashes to 80.
     */
    class CompressParams(
        @field:KeyAlias("quality")
        private val quality: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CompressParams) return false
            if (quality != other.quality) return false

            return true
        }

        override fun hashCode(): Int {
            return quality
        }

        override fun toString(): String {
            return "Compress(quality=$quality)"
        }
    }

    /**
     * The compress default of quality 80 applies only when Kotlin callers leave that argument out.
     */
    class OutParams(
        @field:KeyAlias("format")
        private val format: String,
        @field:KeyAlias("compress")
        private val compress: CompressParams = CompressParams(80)
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OutParams) return false
            if (format != other.format) return false
            if (compress != other.compress) return false

            return true
        }

        /**
         * Example: a format hash f with the default compress gives 31*f+80.
         */
        override fun hashCode(): Int {
            var result = format.hashCode()
            result = 31 * result + compress.hashCode()
            return result
        }

        override fun toString(): String {
            return "OutParams(format=$format, compress=$compress)"
        }
    }
}
