/*
 * Defines protobuf-lite message types for music data: a bundle holding one main Artist, an
 * optional country string, RelatedArtist entries and two lists of MobileMusicVideoData, plus a
 * request and response pair built on video ids and a request built on an artist id and country
 * code. Each message type has private fields and no setters of its own; a static newBuilder()
 * creates a Builder that owns one fresh instance, fills it through setters or mergeFrom, and gives
 * it away in buildPartial, then drops its reference so a builder yields one message. Parsing runs
 * from a CodedInputStream through each Builder's tag switch, with nested messages read by
 * sub-builders, and the bundle and response parseFrom entry points reject input lacking any
 * required field, nested ones included. Writing calls getSerializedSize first, which caches the
 * byte count on the instance, then emits each set field in field-number order.
 */
package com.google.anqroid.youtube.core.model.proto;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Serves only as a namespace for the nested message classes; its private constructor keeps it from
 * being instantiated.
 */
public final class MobileMusic {
  private MobileMusic() {}
  /**
   * Has no body; each nested class's static block calls it, and invoking a static method makes the
   * JVM finish initializing MobileMusic before that block goes on.
   */
  public static void internalForceInit() {}
  /**
   * Bundle message: main_artist is required, bundle_for_country is optional, and related_artist,
   * artist_track and mix_track repeat; isInitialized also checks every nested element.
   */
  public static final class MobileArtistBundle extends
      GeneratedMessageLite {
    // Use MobileArtistBundle.newBuilder() to construct.
    private MobileArtistBundle() {
      // Running initFields here puts Artist's default instance into mainArtist_, so getMainArtist
      // returns a non-null Artist even before any main artist is set.
      initFields();
    }
    /**
     * Leaves mainArtist_ null; only the static block below uses it, and that block calls
     * initFields once MobileMusic is initialized.
     */
    private MobileArtistBundle(boolean noInit) {}
    
    private static final MobileArtistBundle defaultInstance;
    /**
     * Returns the shared instance with no fields set; Builder.mergeFrom compares against it by
     * identity and returns at once when handed it.
     */
    public static MobileArtistBundle getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * A related artist is just an id and a name, both required; a bundle is valid only when each
     * of its related artists has both set.
     */
    public static final class RelatedArtist extends
        GeneratedMessageLite {
      // Use RelatedArtist.newBuilder() to construct.
      private RelatedArtist() {
        initFields();
      }
      private RelatedArtist(boolean noInit) {}
      
      private static final RelatedArtist defaultInstance;
      public static RelatedArtist getDefaultInstance() {
        return defaultInstance;
      }
      
      // required string artist_id = 1;
      private boolean hasArtistId;
      /**
       * Starts as the empty string with hasArtistId false; the flag, not the value, decides
       * whether the field is written, so an explicitly set empty string is still sent.
       */
      private java.lang.String artistId_ = "";
      public boolean hasArtistId() { return hasArtistId; }
      public java.lang.String getArtistId() { return artistId_; }
      
      // required string artist_name = 2;
      private boolean hasArtistName;
      private java.lang.String artistName_ = "";
      public boolean hasArtistName() { return hasArtistName; }
      public java.lang.String getArtistName() { return artistName_; }
      
      private void initFields() {
      }
      public final boolean isInitialized() {
        // True only when both strings were set by a builder setter or by parsing;
        // MobileArtistBundle.isInitialized calls this for each element of its related_artist list.
        return hasArtistId && hasArtistName;
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Called only for its side effect of filling memoizedSerializedSize before any bytes go
        // out; the returned value is ignored.
        getSerializedSize();
        // Unset fields are skipped entirely, so a message with nothing set writes zero bytes.
        if (hasArtistId()) {
          output.writeString(1, getArtistId());
        }
        if (hasArtistName()) {
          output.writeString(2, getArtistName());
        }
      }
      
      /**
       * -1 means not yet computed; a real size is never negative, so the sentinel cannot clash,
       * and an empty message caches 0.
       */
      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        // Example: computeStringSize(1, "ab") counts one tag byte, one length byte and two UTF-8
        // bytes, giving 4; a name of "cde" adds 1 + 1 + 3 = 5, for a total of 9.
        if (hasArtistId()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(1, getArtistId());
        }
        if (hasArtistName()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(2, getArtistName());
        }
        // Nothing resets the cache; result can only be reached through its builder until
        // buildPartial gives it away, after which no setter can reach it, so the size cannot go
        // stale.
        memoizedSerializedSize = size;
        return size;
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      
      /**
       * Builder for RelatedArtist; every setter writes straight into the one instance held in
       * result.
       */
      public static final class Builder extends
          GeneratedMessageLite.Builder<RelatedArtist, Builder> {
        // Construct using MobileArtistBundle.RelatedArtist.newBuilder()
        private Builder() {}
        
        /**
         * Owned by this builder until buildPartial, then null; a setter called after that throws
         * NullPointerException when it touches result.
         */
        private RelatedArtist result;
        
        private static Builder create() {
          Builder builder = new Builder();
          builder.result = new RelatedArtist();
          return builder;
        }
        
        public Builder clone() {
          // Copies the set fields into a new builder with its own instance; the strings are
          // shared, which is harmless because Java strings are immutable.
          return create().mergeFrom(result);
        }
        
        /**
         * Gives the message back without checking required fields, so a RelatedArtist lacking id
         * or name is still returned and only fails the isInitialized check of the bundle that
         * holds it.
         */
        public RelatedArtist buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          RelatedArtist returnMe = result;
          // Dropping the reference makes the builder one-shot: a second call throws
          // IllegalStateException instead of returning the same object, which callers now treat as
          // fixed.
          result = null;
          return returnMe;
        }
        
        public Builder mergeFrom(RelatedArtist other) {
          // Only fields set on other are copied, overwriting ours; fields unset in other leave
          // ours as they are. The default instance has nothing set, so it is skipped at once.
          if (other == RelatedArtist.getDefaultInstance()) return this;
          if (other.hasArtistId()) {
            setArtistId(other.getArtistId());
          }
          if (other.hasArtistName()) {
            setArtistName(other.getArtistName());
          }
          return this;
        }
        
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          int tag;
          // readTag returns 0 at end of input, which ends the loop. Each tag packs the field
          // number and wire type as (field << 3) | type.
          while ((tag = input.readTag()) != 0) {
            switch (tag) {
              case 0:
                return this;
              default: {
                // Any tag not listed below, including a known field number with an unexpected wire
                // type, goes to parseUnknownField, which skips it; a false return ends this
                // message's parse.
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  return this;
                }
                break;
              }
              // 10 = (1 << 3) | 2: field 1, length-delimited. A second occurrence overwrites the
              // first value.
              case 10: {
                setArtistId(input.readString());
                break;
              }
              // 18 = (2 << 3) | 2: the artist name string, again last one wins.
              case 18: {
                setArtistName(input.readString());
                break;
              }
            }
          }
          return this;
        }
        
        
        // required string artist_id = 1;
        public Builder setArtistId(java.lang.String value) {
          // Rejecting null before touching result means a set flag always has a non-null string
          // behind it.
          if (value == null) { 
    throw new NullPointerException();
  }
          result.hasArtistId = true;
          result.artistId_ = value;
          return this;
        }
        
        // required string artist_name = 2;
        public Builder setArtistName(java.lang.String value) {
          if (value == null) { 
    throw new NullPointerException();
  }
          result.hasArtistName = true;
          result.artistName_ = value;
          return this;
        }
      }
      
      static {
        // Builds the default instance without initFields, makes sure MobileMusic is initialized,
        // then runs initFields; the same three steps repeat in each message type's static block.
        defaultInstance = new RelatedArtist(true);
        MobileMusic.internalForceInit();
        defaultInstance.initFields();
      }
    }
    
    // required .Artist main_artist = 1;
    private boolean hasMainArtist;
    /**
     * Holds Artist's default instance until a main artist is set, and hasMainArtist stays false
     * until then, so the value alone cannot show whether the field was set.
     */
    private com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist mainArtist_;
    public boolean hasMainArtist() { return hasMainArtist; }
    public com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist getMainArtist() { return mainArtist_; }
    
    // optional string bundle_for_country = 2;
    private boolean hasBundleForCountry;
    /**
     * Optional: isInitialized ignores it and writeTo emits it only when hasBundleForCountry is
     * true.
     */
    private java.lang.String bundleForCountry_ = "";
    public boolean hasBundleForCountry() { return hasBundleForCountry; }
    public java.lang.String getBundleForCountry() { return bundleForCountry_; }
    
    // repeated .RelatedArtist related_artist = 3;
    private java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist> relatedArtist_ =
      java.util.Collections.emptyList();
    /**
     * Starts as the shared immutable empty list; builders swap in an ArrayList on the first add
     * and buildPartial wraps it unmodifiable, so callers get a list they cannot change. Order is
     * insertion order, which is also wire order.
     */
    public java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist> getRelatedArtistList() {
      return relatedArtist_;
    }
    
    // repeated .MobileMusicVideoData artist_track = 4;
    private java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> artistTrack_ =
      java.util.Collections.emptyList();
    /**
     * Same element type as mix_track, but stored and sent under field 4; only the field number
     * keeps the two lists apart.
     */
    public java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> getArtistTrackList() {
      return artistTrack_;
    }
    
    // repeated .MobileMusicVideoData mix_track = 5;
    private java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> mixTrack_ =
      java.util.Collections.emptyList();
    /**
     * Field 5 list; parsing fills it from tag 42 entries only.
     */
    public java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> getMixTrackList() {
      return mixTrack_;
    }
    
    private void initFields() {
      // Gives mainArtist_ a non-null starting value; the no-arg constructor and the static block
      // both rely on this.
      mainArtist_ = com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.getDefaultInstance();
    }
    public final boolean isInitialized() {
      // Checks in a fixed order: main artist missing or incomplete, then each related artist, each
      // artist track and each mix track. Empty lists pass. Example: a complete main artist plus
      // one artist track lacking track_name fails in the artist-track loop.
      if (hasMainArtist) {
        if (!getMainArtist().isInitialized()) return false;
      } else return false;
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist element : getRelatedArtistList()) {
        if (!element.isInitialized()) return false;
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getArtistTrackList()) {
        if (!element.isInitialized()) return false;
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMixTrackList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Caches this message's size first; writeMessage asks each nested message for its size to
      // write the length prefix, and those nested sizes are cached too.
      getSerializedSize();
      if (hasMainArtist()) {
        // writeMessage writes tag 10, the nested message's size as a varint, then the nested
        // bytes.
        output.writeMessage(1, getMainArtist());
      }
      if (hasBundleForCountry()) {
        output.writeString(2, getBundleForCountry());
      }
      // Each element is written as its own tagged entry, in list order, so a reader rebuilds the
      // list in the same order.
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist element : getRelatedArtistList()) {
        output.writeMessage(3, element);
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getArtistTrackList()) {
        output.writeMessage(4, element);
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMixTrackList()) {
        output.writeMessage(5, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasMainArtist()) {
        // computeMessageSize(1, m) is one tag byte plus the length varint plus m's own size; for a
        // nested size of 9 that gives 1 + 1 + 9 = 11.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, getMainArtist());
      }
      if (hasBundleForCountry()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getBundleForCountry());
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist element : getRelatedArtistList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, element);
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getArtistTrackList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, element);
      }
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMixTrackList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static MobileArtistBundle parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads the whole stream through the inherited mergeFrom(InputStream), then buildParsed
      // turns any missing required field, at any depth, into InvalidProtocolBufferException.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<MobileArtistBundle, Builder> {
      // Construct using MobileArtistBundle.newBuilder()
      private Builder() {}
      
      /**
       * Null after buildPartial; isInitialized and the getters below then throw
       * NullPointerException because they read through result.
       */
      private MobileArtistBundle result;
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new MobileArtistBundle();
        return builder;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public boolean isInitialized() {
        // Delegates to the message's recursive check, so nested artists and tracks count too.
        return result.isInitialized();
      }
      
      private MobileArtistBundle buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        // A missing required field becomes InvalidProtocolBufferException, the checked type parse
        // callers already handle, rather than the unchecked UninitializedMessageException.
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public MobileArtistBundle buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The identity test skips the shared empty list, which is already immutable; any ArrayList
        // the builder created gets wrapped so the built message exposes no mutable list.
        if (result.relatedArtist_ != java.util.Collections.EMPTY_LIST) {
          result.relatedArtist_ =
            java.util.Collections.unmodifiableList(result.relatedArtist_);
        }
        if (result.artistTrack_ != java.util.Collections.EMPTY_LIST) {
          result.artistTrack_ =
            java.util.Collections.unmodifiableList(result.artistTrack_);
        }
        if (result.mixTrack_ != java.util.Collections.EMPTY_LIST) {
          result.mixTrack_ =
            java.util.Collections.unmodifiableList(result.mixTrack_);
        }
        MobileArtistBundle returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(MobileArtistBundle other) {
        // Singular fields from other overwrite ours except main_artist, which merges field by
        // field through mergeMainArtist; lists are appended, ours first. Example: two related
        // artists here plus one in other gives three in that order.
        if (other == MobileArtistBundle.getDefaultInstance()) return this;
        if (other.hasMainArtist()) {
          mergeMainArtist(other.getMainArtist());
        }
        if (other.hasBundleForCountry()) {
          setBundleForCountry(other.getBundleForCountry());
        }
        if (!other.relatedArtist_.isEmpty()) {
          // An empty list here is the shared immutable one, and addAll on it would throw
          // UnsupportedOperationException, so it is replaced before appending.
          if (result.relatedArtist_.isEmpty()) {
            result.relatedArtist_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist>();
          }
          result.relatedArtist_.addAll(other.relatedArtist_);
        }
        if (!other.artistTrack_.isEmpty()) {
          if (result.artistTrack_.isEmpty()) {
            result.artistTrack_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
          }
          result.artistTrack_.addAll(other.artistTrack_);
        }
        if (!other.mixTrack_.isEmpty()) {
          if (result.mixTrack_.isEmpty()) {
            result.mixTrack_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
          }
          result.mixTrack_.addAll(other.mixTrack_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        int tag;
        // Same tag loop as RelatedArtist; fields may arrive in any order and repeated fields may
        // be interleaved.
        while ((tag = input.readTag()) != 0) {
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 10 is main_artist. When one is already present the sub-builder starts from it, so a
            // repeated field-1 entry merges into it instead of replacing it; buildPartial skips
            // the required check, which buildParsed does afterwards.
            case 10: {
              com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.Builder subBuilder = com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.newBuilder();
              if (hasMainArtist()) {
                subBuilder.mergeFrom(getMainArtist());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setMainArtist(subBuilder.buildPartial());
              break;
            }
            case 18: {
              // 18 is bundle_for_country; a later occurrence overwrites an earlier one.
              setBundleForCountry(input.readString());
              break;
            }
            // 26 = (3 << 3) | 2: each occurrence is one related artist appended to the list, never
            // merged with earlier ones.
            case 26: {
              com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.Builder subBuilder = com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addRelatedArtist(subBuilder.buildPartial());
              break;
            }
            // 34 and the 42 case below both parse MobileMusicVideoData; only the tag decides
            // whether it lands in artist_track or mix_track.
            case 34: {
              com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder subBuilder = com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addArtistTrack(subBuilder.buildPartial());
              break;
            }
            case 42: {
              com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder subBuilder = com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addMixTrack(subBuilder.buildPartial());
              break;
            }
          }
        }
        return this;
      }
      
      
      // required .Artist main_artist = 1;
      public boolean hasMainArtist() {
        return result.hasMainArtist();
      }
      public com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist getMainArtist() {
        return result.getMainArtist();
      }
      /**
       * Replaces the main artist outright, unlike mergeMainArtist, which combines fields.
       */
      public Builder setMainArtist(com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasMainArtist = true;
        result.mainArtist_ = value;
        return this;
      }
      public Builder mergeMainArtist(com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist value) {
        // Merges only when a real main artist is already there. Example: current has id "a" and
        // name "n", value has only biography "b"; the result keeps "a" and "n" and gains "b", and
        // any id or name set in value would win.
        if (result.hasMainArtist() &&
            result.mainArtist_ != com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.getDefaultInstance()) {
          result.mainArtist_ =
            com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.newBuilder(result.mainArtist_).mergeFrom(value).buildPartial();
        } else {
          // With no main artist yet, or only the default one, value is stored as is.
          result.mainArtist_ = value;
        }
        // Set even when value is Artist's default instance; that main artist is then written as an
        // empty nested message and makes isInitialized return false.
        result.hasMainArtist = true;
        return this;
      }
      
      // optional string bundle_for_country = 2;
      public Builder setBundleForCountry(java.lang.String value) {
        // Null is refused, so a set country always carries a string.
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasBundleForCountry = true;
        result.bundleForCountry_ = value;
        return this;
      }
      
      // repeated .RelatedArtist related_artist = 3;
      public Builder addRelatedArtist(com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // The first add replaces the shared empty list with an ArrayList; later adds append.
        // Duplicates are kept.
        if (result.relatedArtist_.isEmpty()) {
          result.relatedArtist_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist>();
        }
        result.relatedArtist_.add(value);
        return this;
      }
      
      // repeated .MobileMusicVideoData artist_track = 4;
      public Builder addArtistTrack(com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Same first-add swap as addRelatedArtist, for the field 4 list.
        if (result.artistTrack_.isEmpty()) {
          result.artistTrack_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
        }
        result.artistTrack_.add(value);
        return this;
      }
      
      // repeated .MobileMusicVideoData mix_track = 5;
      public Builder addMixTrack(com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Same first-add swap, for the field 5 list.
        if (result.mixTrack_.isEmpty()) {
          result.mixTrack_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
        }
        result.mixTrack_.add(value);
        return this;
      }
    }
    
    /**
     * Main artist message: the same required id and name as RelatedArtist plus an optional
     * biography.
     */
    public static final class Artist extends
        GeneratedMessageLite {
      // Use Artist.newBuilder() to construct.
      private Artist() {
        initFields();
      }
      /**
       * Used only by the static block, which calls initFields afterwards.
       */
      private Artist(boolean noInit) {}
      
      private static final Artist defaultInstance;
      public static Artist getDefaultInstance() {
        return defaultInstance;
      }
      
      // required string artist_id = 1;
      private boolean hasArtistId;
      private java.lang.String artistId_ = "";
      public boolean hasArtistId() { return hasArtistId; }
      public java.lang.String getArtistId() { return artistId_; }
      
      // required string artist_name = 2;
      private boolean hasArtistName;
      private java.lang.String artistName_ = "";
      public boolean hasArtistName() { return hasArtistName; }
      public java.lang.String getArtistName() { return artistName_; }
      
      // optional string biography = 3;
      private boolean hasBiography;
      private java.lang.String biography_ = "";
      public boolean hasBiography() { return hasBiography; }
      public java.lang.String getBiography() { return biography_; }
      
      private void initFields() {
      }
      public final boolean isInitialized() {
        // Biography is optional, so an artist with only id and name passes.
        return hasArtistId && hasArtistName;
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Fills the size cache before writing, as the other message types do.
        getSerializedSize();
        if (hasArtistId()) {
          output.writeString(1, getArtistId());
        }
        if (hasArtistName()) {
          output.writeString(2, getArtistName());
        }
        // Biography goes out only when set; an unset one adds no bytes.
        if (hasBiography()) {
          output.writeString(3, getBiography());
        }
      }
      
      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (hasArtistId()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(1, getArtistId());
        }
        if (hasArtistName()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(2, getArtistName());
        }
        // Example: id "a" (3 bytes), name "bc" (4 bytes) and biography "d" (3 bytes) give a cached
        // size of 10.
        if (hasBiography()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(3, getBiography());
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      /**
       * Starts a builder holding a copy of prototype's set fields; mergeMainArtist uses this to
       * combine two artists while leaving both inputs unchanged.
       */
      public static Builder newBuilder(Artist prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      
      public static final class Builder extends
          GeneratedMessageLite.Builder<Artist, Builder> {
        // Construct using MobileArtistBundle.Artist.newBuilder()
        private Builder() {}
        
        /**
         * Owned until buildPartial, then null.
         */
        private Artist result;
        
        private static Builder create() {
          Builder builder = new Builder();
          builder.result = new Artist();
          return builder;
        }
        
        public Builder clone() {
          // Copies the set fields into a new, separate builder.
          return create().mergeFrom(result);
        }
        
        /**
         * Gives the artist back without a required-field check; the bundle's isInitialized checks
         * it later.
         */
        public Artist buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          Artist returnMe = result;
          result = null;
          return returnMe;
        }
        
        public Builder mergeFrom(Artist other) {
          // The default instance has nothing set, so merging it is skipped; otherwise each set
          // field of other overwrites ours.
          if (other == Artist.getDefaultInstance()) return this;
          if (other.hasArtistId()) {
            setArtistId(other.getArtistId());
          }
          if (other.hasArtistName()) {
            setArtistName(other.getArtistName());
          }
          if (other.hasBiography()) {
            setBiography(other.getBiography());
          }
          return this;
        }
        
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          int tag;
          // Same tag loop as the other messages; an unlisted tag is skipped through
          // parseUnknownField.
          while ((tag = input.readTag()) != 0) {
            switch (tag) {
              case 0:
                return this;
              default: {
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  return this;
                }
                break;
              }
              case 10: {
                setArtistId(input.readString());
                break;
              }
              case 18: {
                setArtistName(input.readString());
                break;
              }
              // 26 = (3 << 3) | 2: the optional biography string.
              case 26: {
                setBiography(input.readString());
                break;
              }
            }
          }
          return this;
        }
        
        
        // required string artist_id = 1;
        public Builder setArtistId(java.lang.String value) {
          // Null is refused before touching result, as in every string setter here.
          if (value == null) { 
    throw new NullPointerException();
  }
          result.hasArtistId = true;
          result.artistId_ = value;
          return this;
        }
        
        // required string artist_name = 2;
        public Builder setArtistName(java.lang.String value) {
          if (value == null) { 
    throw new NullPointerException();
  }
          result.hasArtistName = true;
          result.artistName_ = value;
          return this;
        }
        
        // optional string biography = 3;
        public Builder setBiography(java.lang.String value) {
          if (value == null) { 
    throw new NullPointerException();
  }
          result.hasBiography = true;
          result.biography_ = value;
          return this;
        }
      }
      
      static {
        // Same order as the other static blocks: create without initFields, initialize
        // MobileMusic, then initFields.
        defaultInstance = new Artist(true);
        MobileMusic.internalForceInit();
        defaultInstance.initFields();
      }
    }
    
    static {
      // initFields here stores Artist.getDefaultInstance() in the default bundle, which first
      // makes Artist's own static block run.
      defaultInstance = new MobileArtistBundle(true);
      MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Request message: a required country code and any number of video id strings; its builder
   * offers a checked build().
   */
  public static final class MobileGetMusicVideoDataRequest extends
      GeneratedMessageLite {
    // Use MobileGetMusicVideoDataRequest.newBuilder() to construct.
    private MobileGetMusicVideoDataRequest() {
      initFields();
    }
    private MobileGetMusicVideoDataRequest(boolean noInit) {}
    
    private static final MobileGetMusicVideoDataRequest defaultInstance;
    public static MobileGetMusicVideoDataRequest getDefaultInstance() {
      return defaultInstance;
    }
    
    // required string country_code = 1;
    private boolean hasCountryCode;
    /**
     * Required: isInitialized is exactly hasCountryCode.
     */
    private java.lang.String countryCode_ = "";
    public boolean hasCountryCode() { return hasCountryCode; }
    public java.lang.String getCountryCode() { return countryCode_; }
    
    // repeated string video_id = 2;
    private java.util.List<java.lang.String> videoId_ =
      java.util.Collections.emptyList();
    /**
     * Starts as the shared empty list and becomes an unmodifiable ArrayList wrapper once a built
     * request has any ids.
     */
    public java.util.List<java.lang.String> getVideoIdList() {
      return videoId_;
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // An empty video id list still passes; only country_code is required.
      return hasCountryCode;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasCountryCode()) {
        output.writeString(1, getCountryCode());
      }
      // Each id is written as its own tag-2 entry, in list order.
      for (java.lang.String element : getVideoIdList()) {
        output.writeString(2, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasCountryCode()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getCountryCode());
      }
      {
        // Sums the length prefix plus UTF-8 bytes of each id. Example: "ab" gives 1 + 2 = 3 and
        // "cde" gives 1 + 3 = 4, so dataSize is 7.
        int dataSize = 0;
        for (java.lang.String element : getVideoIdList()) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // Each id needs its own tag, and tag 18 fits in one varint byte, so tag bytes equal the id
        // count; the example above ends at 7 + 2 = 9.
        size += 1 * getVideoIdList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<MobileGetMusicVideoDataRequest, Builder> {
      // Construct using MobileGetMusicVideoDataRequest.newBuilder()
      private Builder() {}
      
      /**
       * Owned until buildPartial, then null.
       */
      private MobileGetMusicVideoDataRequest result;
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new MobileGetMusicVideoDataRequest();
        return builder;
      }
      
      public Builder clone() {
        // Copies the country code and appends all ids into a new builder.
        return create().mergeFrom(result);
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public MobileGetMusicVideoDataRequest build() {
        // The null test sends a second build to buildPartial, which throws IllegalStateException,
        // rather than failing with NullPointerException in isInitialized; a missing country code
        // raises the unchecked UninitializedMessageException.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      public MobileGetMusicVideoDataRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Wraps any ArrayList the builder created; the shared empty list is left as it is.
        if (result.videoId_ != java.util.Collections.EMPTY_LIST) {
          result.videoId_ =
            java.util.Collections.unmodifiableList(result.videoId_);
        }
        MobileGetMusicVideoDataRequest returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(MobileGetMusicVideoDataRequest other) {
        // The country code from other overwrites ours when set; its ids are appended after ours.
        if (other == MobileGetMusicVideoDataRequest.getDefaultInstance()) return this;
        if (other.hasCountryCode()) {
          setCountryCode(other.getCountryCode());
        }
        if (!other.videoId_.isEmpty()) {
          // Replaces the immutable shared empty list before addAll, which would throw on it.
          if (result.videoId_.isEmpty()) {
            result.videoId_ = new java.util.ArrayList<java.lang.String>();
          }
          result.videoId_.addAll(other.videoId_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        int tag;
        while ((tag = input.readTag()) != 0) {
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 10 = (1 << 3) | 2: country code; last occurrence wins.
            case 10: {
              setCountryCode(input.readString());
              break;
            }
            // 18 = (2 << 3) | 2: each occurrence adds one id, keeping wire order and duplicates.
            case 18: {
              addVideoId(input.readString());
              break;
            }
          }
        }
        return this;
      }
      
      
      // required string country_code = 1;
      public Builder setCountryCode(java.lang.String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasCountryCode = true;
        result.countryCode_ = value;
        return this;
      }
      
      // repeated string video_id = 2;
      public Builder addVideoId(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // First add swaps in an ArrayList; later adds append.
        if (result.videoId_.isEmpty()) {
          result.videoId_ = new java.util.ArrayList<java.lang.String>();
        }
        result.videoId_.add(value);
        return this;
      }
      /**
       * Appends values in iteration order through the library's addAll helper, after swapping in
       * an ArrayList if the list is still the shared empty one.
       */
      public Builder addAllVideoId(
          java.lang.Iterable<? extends java.lang.String> values) {
        if (result.videoId_.isEmpty()) {
          result.videoId_ = new java.util.ArrayList<java.lang.String>();
        }
        super.addAll(values, result.videoId_);
        return this;
      }
    }
    
    static {
      // Same three-step static setup as the other messages.
      defaultInstance = new MobileGetMusicVideoDataRequest(true);
      MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Response message: only a repeated list of MobileMusicVideoData under field 1.
   */
  public static final class MobileGetMusicVideoDataResponse extends
      GeneratedMessageLite {
    // Use MobileGetMusicVideoDataResponse.newBuilder() to construct.
    private MobileGetMusicVideoDataResponse() {
      initFields();
    }
    private MobileGetMusicVideoDataResponse(boolean noInit) {}
    
    private static final MobileGetMusicVideoDataResponse defaultInstance;
    public static MobileGetMusicVideoDataResponse getDefaultInstance() {
      return defaultInstance;
    }
    
    // repeated .MobileMusicVideoData music_video = 1;
    private java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> musicVideo_ =
      java.util.Collections.emptyList();
    /**
     * Unmodifiable once built; empty if the response carried no entries.
     */
    public java.util.List<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> getMusicVideoList() {
      return musicVideo_;
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // Valid with zero videos; fails as soon as any video lacks one of its six required fields.
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMusicVideoList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Caches this size and those of the nested videos before writing.
      getSerializedSize();
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMusicVideoList()) {
        output.writeMessage(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Adds tag, length prefix and body for each video; a video of 30 bytes contributes 1 + 1 +
      // 30 = 32.
      for (com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMusicVideoList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static MobileGetMusicVideoDataResponse parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Parses the whole stream, then buildParsed rejects it if any video is missing a required
      // field.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<MobileGetMusicVideoDataResponse, Builder> {
      // Construct using MobileGetMusicVideoDataResponse.newBuilder()
      private Builder() {}
      
      private MobileGetMusicVideoDataResponse result;
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new MobileGetMusicVideoDataResponse();
        return builder;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      
      /**
       * Turns a failed recursive check into InvalidProtocolBufferException for parseFrom callers.
       */
      private MobileGetMusicVideoDataResponse buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public MobileGetMusicVideoDataResponse buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Wraps the builder's ArrayList; the shared empty list is left as it is.
        if (result.musicVideo_ != java.util.Collections.EMPTY_LIST) {
          result.musicVideo_ =
            java.util.Collections.unmodifiableList(result.musicVideo_);
        }
        MobileGetMusicVideoDataResponse returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(MobileGetMusicVideoDataResponse other) {
        // Other's videos are appended after ours; there are no singular fields to overwrite.
        if (other == MobileGetMusicVideoDataResponse.getDefaultInstance()) return this;
        if (!other.musicVideo_.isEmpty()) {
          if (result.musicVideo_.isEmpty()) {
            result.musicVideo_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
          }
          result.musicVideo_.addAll(other.musicVideo_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        int tag;
        while ((tag = input.readTag()) != 0) {
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 10 = (1 << 3) | 2: each occurrence parses one video with a fresh sub-builder and
            // appends it.
            case 10: {
              com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder subBuilder = com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addMusicVideo(subBuilder.buildPartial());
              break;
            }
          }
        }
        return this;
      }
      
      
      // repeated .MobileMusicVideoData music_video = 1;
      public Builder addMusicVideo(com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // First add swaps in an ArrayList; later adds append, duplicates allowed.
        if (result.musicVideo_.isEmpty()) {
          result.musicVideo_ = new java.util.ArrayList<com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
        }
        result.musicVideo_.add(value);
        return this;
      }
    }
    
    static {
      // Same three-step static setup as the other messages.
      defaultInstance = new MobileGetMusicVideoDataResponse(true);
      MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Request message with two required strings, artist id and country code; build() refuses it
   * unless both are set.
   */
  public static final class MobileGetArtistOneCallRequest extends
      GeneratedMessageLite {
    // Use MobileGetArtistOneCallRequest.newBuilder() to construct.
    private MobileGetArtistOneCallRequest() {
      initFields();
    }
    private MobileGetArtistOneCallRequest(boolean noInit) {}
    
    private static final MobileGetArtistOneCallRequest defaultInstance;
    public static MobileGetArtistOneCallRequest getDefaultInstance() {
      return defaultInstance;
    }
    
    // required string artist_id = 1;
    private boolean hasArtistId;
    private java.lang.String artistId_ = "";
    public boolean hasArtistId() { return hasArtistId; }
    public java.lang.String getArtistId() { return artistId_; }
    
    // required string country_code = 2;
    private boolean hasCountryCode;
    private java.lang.String countryCode_ = "";
    public boolean hasCountryCode() { return hasCountryCode; }
    public java.lang.String getCountryCode() { return countryCode_; }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // Both flags must be true; an explicitly set empty string counts as set.
      return hasArtistId && hasCountryCode;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing the two strings.
      getSerializedSize();
      if (hasArtistId()) {
        output.writeString(1, getArtistId());
      }
      if (hasCountryCode()) {
        output.writeString(2, getCountryCode());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: artist id "x1" (4 bytes) plus country "US" (4 bytes) gives 8.
      if (hasArtistId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getArtistId());
      }
      if (hasCountryCode()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getCountryCode());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<MobileGetArtistOneCallRequest, Builder> {
      // Construct using MobileGetArtistOneCallRequest.newBuilder()
      private Builder() {}
      
      private MobileGetArtistOneCallRequest result;
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new MobileGetArtistOneCallRequest();
        return builder;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public MobileGetArtistOneCallRequest build() {
        // Same guard as the video request's build: a second call reaches buildPartial's
        // IllegalStateException, and a missing field raises UninitializedMessageException.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * No repeated fields, so this only hands the message over and drops the builder's reference.
       */
      public MobileGetArtistOneCallRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        MobileGetArtistOneCallRequest returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(MobileGetArtistOneCallRequest other) {
        // Each field set on other overwrites ours; the default instance is skipped by identity.
        if (other == MobileGetArtistOneCallRequest.getDefaultInstance()) return this;
        if (other.hasArtistId()) {
          setArtistId(other.getArtistId());
        }
        if (other.hasCountryCode()) {
          setCountryCode(other.getCountryCode());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        int tag;
        // Tags 10 and 18 carry the two strings; anything else is skipped.
        while ((tag = input.readTag()) != 0) {
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              setArtistId(input.readString());
              break;
            }
            case 18: {
              setCountryCode(input.readString());
              break;
            }
          }
        }
        return this;
      }
      
      
      // required string artist_id = 1;
      public Builder setArtistId(java.lang.String value) {
        // Null is refused, so the set flag always has a non-null string behind it.
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasArtistId = true;
        result.artistId_ = value;
        return this;
      }
      
      // required string country_code = 2;
      public Builder setCountryCode(java.lang.String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasCountryCode = true;
        result.countryCode_ = value;
        return this;
      }
    }
    
    static {
      // Same three-step static setup as the other messages.
      defaultInstance = new MobileGetArtistOneCallRequest(true);
      MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Per-video record: five required strings, three optional booleans that default to false, and a
   * required int32 length in seconds under field 11; tags for field numbers 9 and 10 find no case
   * and are skipped.
   */
  public static final class MobileMusicVideoData extends
      GeneratedMessageLite {
    // Use MobileMusicVideoData.newBuilder() to construct.
    private MobileMusicVideoData() {
      initFields();
    }
    private MobileMusicVideoData(boolean noInit) {}
    
    private static final MobileMusicVideoData defaultInstance;
    public static MobileMusicVideoData getDefaultInstance() {
      return defaultInstance;
    }
    
    // required string encrypted_id = 1;
    private boolean hasEncryptedId;
    private java.lang.String encryptedId_ = "";
    public boolean hasEncryptedId() { return hasEncryptedId; }
    public java.lang.String getEncryptedId() { return encryptedId_; }
    
    // required string artist_id = 2;
    private boolean hasArtistId;
    private java.lang.String artistId_ = "";
    public boolean hasArtistId() { return hasArtistId; }
    public java.lang.String getArtistId() { return artistId_; }
    
    // required string artist_name = 3;
    private boolean hasArtistName;
    private java.lang.String artistName_ = "";
    public boolean hasArtistName() { return hasArtistName; }
    public java.lang.String getArtistName() { return artistName_; }
    
    // required string track_id = 4;
    private boolean hasTrackId;
    private java.lang.String trackId_ = "";
    public boolean hasTrackId() { return hasTrackId; }
    public java.lang.String getTrackId() { return trackId_; }
    
    // required string track_name = 5;
    private boolean hasTrackName;
    private java.lang.String trackName_ = "";
    public boolean hasTrackName() { return hasTrackName; }
    public java.lang.String getTrackName() { return trackName_; }
    
    // optional bool licensed = 6 [default = false];
    private boolean hasLicensed;
    /**
     * hasLicensed tells never set from explicitly false: getLicensed returns false either way, but
     * only a set value is written.
     */
    private boolean licensed_ = false;
    public boolean hasLicensed() { return hasLicensed; }
    public boolean getLicensed() { return licensed_; }
    
    // optional bool partner_uploaded = 7 [default = false];
    private boolean hasPartnerUploaded;
    private boolean partnerUploaded_ = false;
    public boolean hasPartnerUploaded() { return hasPartnerUploaded; }
    public boolean getPartnerUploaded() { return partnerUploaded_; }
    
    // optional bool vevo = 8 [default = false];
    private boolean hasVevo;
    private boolean vevo_ = false;
    public boolean hasVevo() { return hasVevo; }
    public boolean getVevo() { return vevo_; }
    
    // required int32 video_length_in_seconds = 11 [default = 0];
    private boolean hasVideoLengthInSeconds;
    /**
     * Required even though its default is 0: isInitialized demands hasVideoLengthInSeconds, so a
     * zero-length video must still call the setter.
     */
    private int videoLengthInSeconds_ = 0;
    public boolean hasVideoLengthInSeconds() { return hasVideoLengthInSeconds; }
    public int getVideoLengthInSeconds() { return videoLengthInSeconds_; }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // Checks only the six required flags; the three booleans may be unset.
      return hasEncryptedId && hasArtistId && hasArtistName && hasTrackId && hasTrackName && hasVideoLengthInSeconds;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before writing.
      getSerializedSize();
      if (hasEncryptedId()) {
        output.writeString(1, getEncryptedId());
      }
      if (hasArtistId()) {
        output.writeString(2, getArtistId());
      }
      if (hasArtistName()) {
        output.writeString(3, getArtistName());
      }
      if (hasTrackId()) {
        output.writeString(4, getTrackId());
      }
      if (hasTrackName()) {
        output.writeString(5, getTrackName());
      }
      // An explicit false is written too, since only the has-flag decides.
      if (hasLicensed()) {
        output.writeBool(6, getLicensed());
      }
      if (hasPartnerUploaded()) {
        output.writeBool(7, getPartnerUploaded());
      }
      if (hasVevo()) {
        output.writeBool(8, getVevo());
      }
      if (hasVideoLengthInSeconds()) {
        // Written as a varint; tag 88 is one byte.
        output.writeInt32(11, getVideoLengthInSeconds());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasEncryptedId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getEncryptedId());
      }
      if (hasArtistId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getArtistId());
      }
      if (hasArtistName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getArtistName());
      }
      if (hasTrackId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getTrackId());
      }
      if (hasTrackName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getTrackName());
      }
      if (hasLicensed()) {
        // computeBoolSize is always 2 bytes, one tag byte and one value byte, whether the value is
        // true or false.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, getLicensed());
      }
      if (hasPartnerUploaded()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(7, getPartnerUploaded());
      }
      if (hasVevo()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(8, getVevo());
      }
      if (hasVideoLengthInSeconds()) {
        // Example: 215 seconds needs two varint bytes, so with the one-byte tag it adds 3; a
        // negative value is sign-extended to a ten-byte varint, adding 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(11, getVideoLengthInSeconds());
      }
      // Cached on first call; later calls return it without walking the fields again.
      memoizedSerializedSize = size;
      return size;
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<MobileMusicVideoData, Builder> {
      // Construct using MobileMusicVideoData.newBuilder()
      private Builder() {}
      
      private MobileMusicVideoData result;
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new MobileMusicVideoData();
        return builder;
      }
      
      public Builder clone() {
        // Copies every set field into a new, separate builder.
        return create().mergeFrom(result);
      }
      
      /**
       * Returns the video without checking required fields; containing messages check it later.
       */
      public MobileMusicVideoData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        MobileMusicVideoData returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(MobileMusicVideoData other) {
        // Copies every set field from other, booleans included, so an explicit false in other
        // overwrites a true here.
        if (other == MobileMusicVideoData.getDefaultInstance()) return this;
        if (other.hasEncryptedId()) {
          setEncryptedId(other.getEncryptedId());
        }
        if (other.hasArtistId()) {
          setArtistId(other.getArtistId());
        }
        if (other.hasArtistName()) {
          setArtistName(other.getArtistName());
        }
        if (other.hasTrackId()) {
          setTrackId(other.getTrackId());
        }
        if (other.hasTrackName()) {
          setTrackName(other.getTrackName());
        }
        if (other.hasLicensed()) {
          setLicensed(other.getLicensed());
        }
        if (other.hasPartnerUploaded()) {
          setPartnerUploaded(other.getPartnerUploaded());
        }
        if (other.hasVevo()) {
          setVevo(other.getVevo());
        }
        if (other.hasVideoLengthInSeconds()) {
          setVideoLengthInSeconds(other.getVideoLengthInSeconds());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        int tag;
        while ((tag = input.readTag()) != 0) {
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 10, 18, 26, 34 and 42 are fields 1 to 5 with wire type 2, all strings.
            case 10: {
              setEncryptedId(input.readString());
              break;
            }
            case 18: {
              setArtistId(input.readString());
              break;
            }
            case 26: {
              setArtistName(input.readString());
              break;
            }
            case 34: {
              setTrackId(input.readString());
              break;
            }
            case 42: {
              setTrackName(input.readString());
              break;
            }
            // 48 = (6 << 3) | 0: wire type 0 is varint, used for the booleans and the int32,
            // unlike the length-delimited strings above.
            case 48: {
              setLicensed(input.readBool());
              break;
            }
            case 56: {
              setPartnerUploaded(input.readBool());
              break;
            }
            case 64: {
              setVevo(input.readBool());
              break;
            }
            // 88 = (11 << 3) | 0: the length in seconds, read as a signed int.
            case 88: {
              setVideoLengthInSeconds(input.readInt32());
              break;
            }
          }
        }
        return this;
      }
      
      
      // required string encrypted_id = 1;
      public Builder setEncryptedId(java.lang.String value) {
        // Null is refused before the flag is set, as in every string setter of this builder.
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasEncryptedId = true;
        result.encryptedId_ = value;
        return this;
      }
      
      // required string artist_id = 2;
      public Builder setArtistId(java.lang.String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasArtistId = true;
        result.artistId_ = value;
        return this;
      }
      
      // required string artist_name = 3;
      public Builder setArtistName(java.lang.String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasArtistName = true;
        result.artistName_ = value;
        return this;
      }
      
      // required string track_id = 4;
      public Builder setTrackId(java.lang.String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasTrackId = true;
        result.trackId_ = value;
        return this;
      }
      
      // required string track_name = 5;
      public Builder setTrackName(java.lang.String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
        result.hasTrackName = true;
        result.trackName_ = value;
        return this;
      }
      
      // optional bool licensed = 6 [default = false];
      public Builder setLicensed(boolean value) {
        // Primitive argument, so no null check; calling it marks the field present even for false.
        result.hasLicensed = true;
        result.licensed_ = value;
        return this;
      }
      
      // optional bool partner_uploaded = 7 [default = false];
      public Builder setPartnerUploaded(boolean value) {
        result.hasPartnerUploaded = true;
        result.partnerUploaded_ = value;
        return this;
      }
      
      // optional bool vevo = 8 [default = false];
      public Builder setVevo(boolean value) {
        result.hasVevo = true;
        result.vevo_ = value;
        return this;
      }
      
      // required int32 video_length_in_seconds = 11 [default = 0];
      public Builder setVideoLengthInSeconds(int value) {
        // Takes any int, negative included, with no range check; calling it satisfies the
        // required-field check.
        result.hasVideoLengthInSeconds = true;
        result.videoLengthInSeconds_ = value;
        return this;
      }
    }
    
    static {
      // Same three-step static setup as the other messages.
      defaultInstance = new MobileMusicVideoData(true);
      MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
}
