/*
 * Maps a parsed user reply to the domain User. toUser copies identity and profile text, resolves
 * gender and language from their codes, and parses the birth date as yyyy-MM-dd. It also copies
 * the tutorial and received-interaction counters, and converts the nested address and avatar only
 * when they are present.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Language;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.util.DateUtils;

import java.text.SimpleDateFormat;

public class UserResponse {

	private static class InnerUser {

		public String id;
		public String email;

		public String nickname;

		public String language;

		public String firstName;

		public String lastName;

		public String dateOfBirth;

        public String gender;

		public String summary;

		public boolean pushEnabled;

		private static class InnerAddress {
			public String country;

			public String postalCode;

			public String line1;

			public String line2;

			/**
			 * Copies the four address values one-to-one into a new User.Address.
			 */
			public User.Address toAddress() {
				User.Address address = new User.Address();
				address.setCountry(this.country);
				address.setPostalCode(this.postalCode);
				address.setLine1(this.line1);
				address.setLine2(this.line2);
				return address;
			}
		}

		public InnerAddress address;

		public int subscribersCount;

		public int photoTutorialsCount;

		public int videoTutorialsCount;

		public int receivedViewsCount;

		public int receivedLikesCount;

		public int receivedCommentsCount;

		public int receivedSharesCount;

		public PictureResponse avatar;

		/**
		 * An instance field, so each parsed user has its own formatter; a birth date like
		 * "1990-05-17" matches its pattern.
		 */
		private final SimpleDateFormat DATE_OF_BIRTH_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

		public User toUser() {
			User result = new User();
			result.setId(this.id);
			result.setNickname(this.nickname);
			result.setFirstName(this.firstName);
			result.setLastName(this.lastName);
            // Gender and language arrive as codes and are resolved through lookups on the domain
            // types.
            result.setGender(User.Gender.findGenderByCode(this.gender));
			result.setEmail(this.email);
			result.setLanguage(Language.findLanguageByCode(this.language));
			result.setPushEnabled(this.pushEnabled);
			result.setSummary(this.summary);
			result.setDateOfBirth(DateUtils.parse(DATE_OF_BIRTH_FORMAT, this.dateOfBirth));
			// Without an address object, the user's address is left unset and is not filled with
			// empty values.
			if (this.address != null) {
				result.setAddress(this.address.toAddress());
			}

			result.setSubscribersCount(this.subscribersCount);
			result.setPhotoTutorialsCount(this.photoTutorialsCount);
			result.setVideoTutorialsCount(this.videoTutorialsCount);
			result.setReceivedViewsCount(this.receivedViewsCount);
			result.setReceivedLikesCount(this.receivedLikesCount);
			result.setReceivedCommentsCount(this.receivedCommentsCount);
			result.setReceivedSharesCount(this.receivedSharesCount);

			if (this.avatar != null) {
				result.setAvatar(this.avatar.toPicture());
			}

			return result;
		}
	}

	public InnerUser user;

	/**
	 * Requires the reply to contain a user object and delegates the whole mapping to it.
	 */
	public User toUser() {
		return user.toUser();
	}
}
