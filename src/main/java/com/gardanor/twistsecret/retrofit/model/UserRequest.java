/*
 * Builds a user create or update request as multipart form data. Chainable setters, or setTagValue
 * by field tag, fill a nested InnerUser. getMultipartTypedOutput then emits one "user[...]" part
 * per field, nested keys for address, coordinates and device, and the avatar file. The address
 * starts as an empty object so the address setters never meet a null, and push notifications
 * default to enabled.
 */
package com.gardanor.twistsecret.retrofit.model;

import android.location.Location;

import com.gardanor.twistsecret.helper.MultipartHelper;

import java.io.File;

import retrofit.mime.MultipartTypedOutput;

public class UserRequest {

	/**
	 * Holds every value to send; the outer class only writes into it and delegates serialization
	 * to it.
	 */
	private static class InnerUser {

		public String email;

		public String nickname;

		public String password;

		public String firstName;

		public String lastName;

		public String dateOfBirth;

        public String gender;

		public String summary;

		/**
		 * Starts true, so a request built without setPushEnabled sends "true".
		 */
		public boolean pushEnabled = true;

		public Location location;

		private static class InnerAddress {
			public String country;

			public String postalCode;

			public String line1;

			public String line2;
		}

		/**
		 * Created eagerly so the address setters can write straight into it without a null check.
		 */
		public InnerAddress address = new InnerAddress();

		public File avatar;

		public DeviceRequest device;

		public MultipartTypedOutput getMultipartTypedOutput() {
			MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
			MultipartHelper.addPart(multipartTypedOutput, "user[email]", email);
			MultipartHelper.addPart(multipartTypedOutput, "user[nickname]", nickname);
			MultipartHelper.addPart(multipartTypedOutput, "user[password]", password);
			MultipartHelper.addPart(multipartTypedOutput, "user[first_name]", firstName);
			MultipartHelper.addPart(multipartTypedOutput, "user[last_name]", lastName);
			MultipartHelper.addPart(multipartTypedOutput, "user[date_of_birth]", dateOfBirth);
            MultipartHelper.addPart(multipartTypedOutput, "user[gender]", gender);
			MultipartHelper.addPart(multipartTypedOutput, "user[summary]", summary);
			// The boolean is sent as the literal text "true" or "false".
			MultipartHelper.addPart(multipartTypedOutput, "user[push_enabled]", pushEnabled ? "true" : "false");

			// Holds unless the public field has been replaced with null, since the address is
			// created along with the object.
			if (address != null) {
				MultipartHelper.addPart(multipartTypedOutput, "user[address][country]", address.country);
				MultipartHelper.addPart(multipartTypedOutput, "user[address][postal_code]", address.postalCode);
				MultipartHelper.addPart(multipartTypedOutput, "user[address][line1]", address.line1);
				MultipartHelper.addPart(multipartTypedOutput, "user[address][line2]", address.line2);
			}

			// Coordinates go out only when a Location was set. Each double is written with
			// String.valueOf, so a latitude of 48.5 becomes "48.5".
			if (location != null) {
				MultipartHelper.addPart(multipartTypedOutput, "user[coordinates][lat]", String.valueOf(location.getLatitude()));
				MultipartHelper.addPart(multipartTypedOutput, "user[coordinates][long]", String.valueOf(location.getLongitude()));
			}
			// The avatar is sent as a file part declared with the image/jpg content type.
			MultipartHelper.addPart(multipartTypedOutput, "user[avatar]", avatar, "image/jpg");

			// Device push token and type are added only when a DeviceRequest was attached with
			// setDevice.
			if (device != null) {
				MultipartHelper.addPart(multipartTypedOutput, "user[device][push_token]", device.pushToken);
				MultipartHelper.addPart(multipartTypedOutput, "user[device][device_type]", device.deviceType);
			}

			return multipartTypedOutput;
		}
	}

	/**
	 * Each setter below writes into this single nested instance and returns this for chaining.
	 */
	public InnerUser user = new InnerUser();

	public UserRequest setEmail(String email) {
		this.user.email = email;
		return this;
	}

	public UserRequest setNickname(String nickname) {
		this.user.nickname = nickname;
		return this;
	}

	public UserRequest setPassword(String password) {
		this.user.password = password;
		return this;
	}

	public UserRequest setFirstName(String firstName) {
		this.user.firstName = firstName;
		return this;
	}

	public UserRequest setLastName(String lastName) {
		this.user.lastName = lastName;
		return this;
	}

	public UserRequest setDateOfBirth(String dateOfBirth) {
		this.user.dateOfBirth = dateOfBirth;
		return this;
	}

	public UserRequest setAddressCountry(String country) {
		this.user.address.country = country;
		return this;
	}

	public UserRequest setAddressPostalCode(String postalCode) {
		this.user.address.postalCode = postalCode;
		return this;
	}

	public UserRequest setAddressLine1(String line1) {
		this.user.address.line1 = line1;
		return this;
	}

	public UserRequest setAddressLine2(String line2) {
		this.user.address.line2 = line2;
		return this;
	}

    public UserRequest setGender(String gender) {
        this.user.gender = gender;
        return this;
    }

	public UserRequest setAvatar(File avatar) {
		this.user.avatar = avatar;
		return this;
	}

	public UserRequest setDevice(DeviceRequest device) {
		this.user.device = device;
		return this;
	}

	public UserRequest setSummary(String summary) {
		this.user.summary = summary;
		return this;
	}

	public UserRequest setPushEnabled(boolean pushEnabled) {
		this.user.pushEnabled = pushEnabled;
		return this;
	}

	public UserRequest setLocation(Location location) {
		this.user.location = location;
		return this;
	}

	/**
	 * Delegates to the nested user, so the parts reflect whatever setters ran before this call.
	 */
	public MultipartTypedOutput getMultipartTypedOutput() {
		return this.user.getMultipartTypedOutput();
	}

	/**
	 * Maps a field tag to the matching value, comparing tags exactly. "address" sets only the
	 * country, and any other tag, including null, leaves the request unchanged. Password, summary,
	 * avatar and device have no tag.
	 */
	public UserRequest setTagValue(String tag, String value) {
		if ("email".equals(tag)) {
			this.user.email = value;
		} else if ("nickname".equals(tag)) {
			this.user.nickname = value;
		} else if ("first_name".equals(tag)) {
			this.user.firstName = value;
		} else if ("last_name".equals(tag)) {
			this.user.lastName = value;
		} else if ("date_of_birth".equals(tag)) {
			this.user.dateOfBirth = value;
        } else if ("gender".equals(tag)) {
            this.user.gender = value;
		} else if ("address".equals(tag)) {
			this.user.address.country = value;
		}

		return this;
	}
}
