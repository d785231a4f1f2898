/*
 * Converts the badge catalogue into BadgesSection models. The reply is a list whose elements each
 * wrap a section object holding a title and its badges. toBadgesSections walks that list, each
 * InnerBadgesSection unwraps its section, and the nested class builds the model and converts each
 * badge through BadgeResponse. A missing top-level list gives an empty result. A missing inner
 * section gives a null element in the result.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Badge;
import com.gardanor.twistsecret.model.BadgesSection;

import java.util.ArrayList;
import java.util.List;

public class BadgesSectionsResponse {

    public List<InnerBadgesSection> sections;

    public List<BadgesSection> toBadgesSections() {
        List<BadgesSection> badgesSections = new ArrayList<BadgesSection>();
        if (sections != null) {
            for (InnerBadgesSection innerBadgesSection : sections) {
                badgesSections.add(innerBadgesSection.toBadgesSection());
            }
        }
        return badgesSections;
    }

    /**
     * One list element; the extra level matches the section wrapper in the JSON.
     */
    private static class InnerBadgesSection {

        public BadgesSectionResponse section;

        public BadgesSection toBadgesSection() {
            // Null here is still added by toBadgesSections, so for
            // [{section:{title:"A",badges:[b]}}, {}] the result is [section A with one badge,
            // null].
            return section != null ? section.toBadgesSection() : null;
        }

        private static class BadgesSectionResponse {

            public String title;
            public List<BadgeResponse> badges;

            public BadgesSection toBadgesSection() {
                BadgesSection badgesSection = new BadgesSection();
                badgesSection.setTitle(title);
                // When badges is absent, setBadges is never called and the section keeps its own
                // default; the local list shadows the field, hence this.badges in the loop.
                if (badges != null) {
                    List<Badge> badges = new ArrayList<Badge>();
                    for (BadgeResponse badge : this.badges) {
                        badges.add(badge.toBadge());
                    }
                    badgesSection.setBadges(badges);
                }
                return badgesSection;
            }

        }

    }

}
