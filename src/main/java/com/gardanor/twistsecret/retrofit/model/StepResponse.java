/*
 * Holds one parsed tutorial step and turns it into either a PictureStep or a VideoStep, and the
 * caller picks which. Both kinds share position and description, and each copies only the media
 * fields that fit it.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.PictureStep;
import com.gardanor.twistsecret.model.VideoStep;

public class StepResponse {

    private InnerStep step;

    private static class InnerStep {
        public int position;
        public String description;
        public PictureResponse picture;
        public VideoResponse video;
        public PictureResponse thumbnail;

        /**
         * Only picture is used here; video and thumbnail are ignored for picture steps.
         */
        public PictureStep toPictureStep() {
            PictureStep step = new PictureStep();
            step.setPosition(position);
            step.setDescription(description);

            if (picture != null)
                step.setPicture(picture.toPicture());

            return step;
        }

        /**
         * Thumbnail and video are each optional and converted independently, so a step can carry
         * one without the other.
         */
        public VideoStep toVideoStep() {
            VideoStep step = new VideoStep();
            step.setPosition(position);
            step.setDescription(description);

            if (thumbnail != null)
                step.setThumbnail(thumbnail.toPicture());

            if (video != null)
                step.setVideo(video.toVideo());

            return step;
        }
    }

    /**
     * Delegates to the nested step, which must be present in the parsed body.
     */
    public PictureStep toPictureStep() {
        return step.toPictureStep();
    }

    public VideoStep toVideoStep() {
        return step.toVideoStep();
    }
}
