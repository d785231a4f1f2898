package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in server keeps, in memory, and the rules it applies to it. All access goes
 * through the server's single lock.
 */
class Store {

    /** Fields a profile needs before the account can be used, by their names on the wire. */
    static final List<String> REQUIRED_FIELDS = Arrays.asList("email", "nickname", "first_name", "last_name", "address");

    static class StoredFile {
        final String contentType;
        final byte[] data;
        final int width;
        final int height;

        StoredFile(String contentType, byte[] data, int width, int height) {
            this.contentType = contentType;
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    static class User {
        final String id = "user-" + UUID.randomUUID();
        String email, passwordHash, nickname, firstName, lastName, summary, language, gender, dateOfBirth;
        String country, postalCode, line1, line2, avatar;
        Double latitude, longitude;
        boolean pushEnabled = true;
        String facebookAccount, googleAccount;
        final Set<String> followees = new LinkedHashSet<>();
        final Map<String, Integer> stats = new HashMap<>();

        /** The required fields this profile still lacks. */
        List<String> missingFields() {
            List<String> missing = new ArrayList<>();
            for (String field : REQUIRED_FIELDS) {
                if (isEmpty(get(field))) {
                    missing.add(field);
                }
            }
            return missing;
        }

        /** A profile field by its name on the wire ("address" stands for the country). */
        String get(String field) {
            switch (field) {
                case "email": return email;
                case "nickname": return nickname;
                case "first_name": return firstName;
                case "last_name": return lastName;
                case "address": return country;
                case "date_of_birth": return dateOfBirth;
                case "gender": return gender;
                default: return null;
            }
        }
    }

    static class Step {
        int position;
        String description, picture, video;
    }

    static class Comment {
        final String id = "comment-" + UUID.randomUUID();
        String postId, authorId, body;
        final long createdAt = System.currentTimeMillis();
        final long order = SEQUENCE.incrementAndGet();
        final Set<String> likes = new HashSet<>();
    }

    static class Post {
        String id, type, authorId, title, body, near, language, picture, thumbnail;
        Double latitude, longitude;
        boolean official;
        final long createdAt = System.currentTimeMillis();
        final long order = SEQUENCE.incrementAndGet();
        final List<Step> steps = new ArrayList<>();
        final Set<String> tags = new LinkedHashSet<>();
        final Set<String> likes = new HashSet<>();
        final Set<String> shares = new HashSet<>();
        int views;

        boolean isTutorial() {
            return !"common_post".equals(type);
        }

        int score() {
            return likes.size() * 3 + shares.size() * 2 + views;
        }
    }

    static class Report {
        String userId, postId, commentId, message;
    }

    static class Badge {
        String id, title, description, color, metric;
        int min;
    }

    static class Section {
        String title;
        final List<Badge> badges = new ArrayList<>();
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    static final String DEFAULT_AVATAR = "default-avatar.png";

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> devices = new HashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final List<Section> sections = new ArrayList<>();
    final Set<String> officialEmails = new HashSet<>();

    Store(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement email : data.getAsJsonArray("official_emails")) {
            officialEmails.add(email.getAsString().toLowerCase());
        }
        for (JsonElement sectionElement : data.getAsJsonArray("sections")) {
            JsonObject sectionObject = sectionElement.getAsJsonObject();
            Section section = new Section();
            section.title = sectionObject.get("title").getAsString();
            for (JsonElement badgeElement : sectionObject.getAsJsonArray("badges")) {
                JsonObject badgeObject = badgeElement.getAsJsonObject();
                Badge badge = new Badge();
                badge.id = badgeObject.get("id").getAsString();
                badge.title = badgeObject.get("title").getAsString();
                badge.description = badgeObject.get("description").getAsString();
                badge.color = badgeObject.get("color").getAsString();
                badge.metric = badgeObject.get("metric").getAsString();
                badge.min = badgeObject.get("min").getAsInt();
                section.badges.add(badge);
            }
            sections.add(section);
        }
        files.put(DEFAULT_AVATAR, image(96, 96, "#9e9e9e"));
    }

    // ---------------------------------------------------------------------------------- accounts

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return user;
            }
        }
        return null;
    }

    User userByNickname(String nickname) {
        for (User user : users.values()) {
            if (user.nickname != null && user.nickname.equalsIgnoreCase(nickname)) {
                return user;
            }
        }
        return null;
    }

    String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return token;
    }

    void addDevice(User user, String pushToken) {
        if (!isEmpty(pushToken)) {
            devices.put(pushToken, user.id);
        }
    }

    // ------------------------------------------------------------------------------------- posts

    String storeFile(Multipart.Part part) {
        String extension = part.contentType != null && part.contentType.startsWith("video") ? ".mp4" : ".jpg";
        String name = UUID.randomUUID() + extension;
        int width = 0;
        int height = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.data));
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        } catch (IOException e) {
            // Not a picture: stored as it came.
        }
        files.put(name, new StoredFile(part.contentType, part.data, width, height));
        return name;
    }

    void indexTags(Post post) {
        List<String> texts = new ArrayList<>(Arrays.asList(post.title, post.body));
        for (Step step : post.steps) {
            texts.add(step.description);
        }
        for (String text : texts) {
            if (text != null) {
                Matcher m = HASHTAG.matcher(text);
                while (m.find()) {
                    post.tags.add(m.group(1).toLowerCase());
                }
            }
        }
    }

    /** Posts visible in these content languages (all of them when none are asked for), newest first. */
    List<Post> visiblePosts(Set<String> languages) {
        return posts.values().stream()
                .filter(p -> languages.isEmpty() || p.language == null || languages.contains(p.language))
                .sorted(Comparator.comparingLong((Post p) -> p.order).reversed())
                .collect(Collectors.toList());
    }

    List<Comment> commentsOf(Post post) {
        return comments.values().stream().filter(c -> c.postId.equals(post.id))
                .sorted(Comparator.comparingLong((Comment c) -> c.order).reversed())
                .collect(Collectors.toList());
    }

    List<String> tagsStartingWith(String prefix) {
        Set<String> tags = new java.util.TreeSet<>();
        for (Post post : posts.values()) {
            for (String tag : post.tags) {
                if (tag.startsWith(prefix == null ? "" : prefix.toLowerCase().replace("#", ""))) {
                    tags.add(tag);
                }
            }
        }
        return tags.stream().limit(10).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------------------------- users

    Collection<User> subscribersOf(User user) {
        return users.values().stream().filter(u -> u.followees.contains(user.id)).collect(Collectors.toList());
    }

    List<Post> postsBy(User user) {
        return posts.values().stream().filter(p -> p.authorId.equals(user.id)).collect(Collectors.toList());
    }

    int count(User user, String metric) {
        List<Post> own = postsBy(user);
        switch (metric) {
            case "posts": return own.size();
            case "photo_tutorials": return (int) own.stream().filter(p -> "tutorial_photo".equals(p.type)).count();
            case "video_tutorials": return (int) own.stream().filter(p -> "tutorial_video".equals(p.type)).count();
            case "comments": return (int) comments.values().stream().filter(c -> c.authorId.equals(user.id)).count();
            case "likes": return (int) posts.values().stream().filter(p -> p.likes.contains(user.id)).count();
            case "shares": return (int) posts.values().stream().filter(p -> p.shares.contains(user.id)).count()
                    + user.stats.getOrDefault("shares", 0);
            case "subscriptions": return user.followees.size();
            case "subscribers": return subscribersOf(user).size();
            case "received_views": return own.stream().mapToInt(p -> p.views).sum();
            case "received_likes": return own.stream().mapToInt(p -> p.likes.size()).sum();
            case "received_comments": return own.stream().mapToInt(p -> commentsOf(p).size()).sum();
            case "received_shares": return own.stream().mapToInt(p -> p.shares.size()).sum();
            default: return 0;
        }
    }

    /** The badges this user owns: those whose rule holds. */
    List<Badge> ownedBadges(User user) {
        List<Badge> owned = new ArrayList<>();
        for (Section section : sections) {
            for (Badge badge : section.badges) {
                if (count(user, badge.metric) >= badge.min) {
                    owned.add(badge);
                }
            }
        }
        return owned;
    }

    Badge badge(String id) {
        for (Section section : sections) {
            for (Badge badge : section.badges) {
                if (badge.id.equals(id)) {
                    return badge;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------ images

    /** A plain picture of one colour, as PNG. */
    static StoredFile image(int width, int height, String color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StoredFile("image/png", png.toByteArray(), width, height);
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static JsonArray array(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
