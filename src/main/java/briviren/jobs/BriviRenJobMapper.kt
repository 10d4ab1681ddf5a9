/*
 * Maps each transform job to the request payload sent for it: a job name, a null second argument,
 * and a config holding a module name, module-specific parameters and jpg output. The when is the
 * return value over an enum, so it must stay exhaustive, and adding a job constant fails
 * compilation until a branch is added here. The job name and the module name are separate strings
 * and differ for several jobs.
 */
package briviren.jobs

import com.ixlevia.lib.briviren.data.local.BriviRenTransformJob

import vance.VanceJobData

fun BriviRenTransformJob.toRequest(): VanceJobData {
    return when(this) {
        // The denoise job and its module share one name.
        BriviRenTransformJob.DENOISER -> {
            VanceJobData(
                "denoise",
                null,
                VanceJobData.VanceJobConfig(
                    "denoise",
                    VanceJobData.DenoiseModuleParams(true, 77, 77),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // The job is named sharpen but its module is sharpen3; the three float settings all use
        // 0.77.
        BriviRenTransformJob.SHARPHENER -> {
            VanceJobData(
                "sharpen",
                null,
                VanceJobData.VanceJobConfig(
                    "sharpen3",
                    VanceJobData.SharpenModuleParams(
                        autoParams = true,
                        automodel = false,
                        removeBlur = 0.77f,
                        suppressNoise = 0.77f,
                        removeArtifacts = 0.77f
                    ),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // Restoration enables both scratch repair and inpainting.
        BriviRenTransformJob.RESTORER -> {
            VanceJobData(
                "repair",
                null,
                VanceJobData.VanceJobConfig(
                    "repair",
                    VanceJobData.RepairModuleParams(
                        withScratch = true,
                        inpainting = true
                    ),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // The colorize job runs the deoldify module.
        BriviRenTransformJob.COLORIZER -> {
            VanceJobData(
                "colorize",
                null,
                VanceJobData.VanceJobConfig(
                    "deoldify",
                    VanceJobData.ColorizerModuleParams(30),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // The module name animegan2 differs from the job name animegan.
        BriviRenTransformJob.ANIME -> {
            VanceJobData(
                "animegan",
                null,
                VanceJobData.VanceJobConfig(
                    "animegan2",
                    VanceJobData.AnimeModuleParams(false),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // BACKGROUND and PORTRAIT_BACKGROUND send the same job name, matting, and differ only in
        // module name and parameters.
        BriviRenTransformJob.BACKGROUND -> {
            VanceJobData(
                "matting",
                null,
                VanceJobData.VanceJobConfig(
                    "matting",
                    VanceJobData.MattingModuleParams(532),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        BriviRenTransformJob.PORTRAIT_BACKGROUND -> {
            VanceJobData(
                "matting",
                null,
                VanceJobData.VanceJobConfig(
                    "portrait_matting",
                    VanceJobData.PortraitBackgroundModuleParams(false),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // CartoonizeModuleParams is built with no arguments, so no setting is passed.
        BriviRenTransformJob.CARTOONIZER -> {
            VanceJobData(
                "cartoonize",
                null,
                VanceJobData.VanceJobConfig(
                    "cartoonize",
                    VanceJobData.CartoonizeModuleParams(),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
        // The sketch parameters are passed positionally, so their meaning follows the parameter
        // order of SketchModuleParams.
        BriviRenTransformJob.SKETCH -> {
            VanceJobData(
                "sketch",
                null,
                VanceJobData.VanceJobConfig(
                    "sketch",
                    VanceJobData.SketchModuleParams(
                        false,
                        true,
                        0,
                        0
                    ),
                    VanceJobData.OutParams("jpg")
                )
            )
        }
    }
}
