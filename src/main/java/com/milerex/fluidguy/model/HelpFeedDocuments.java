/*
 * Holds one page of help-feed documents and a total count, and merges later pages into the same
 * holder through addResults. Each Results entry carries its document's string fields and a
 * favorite flag, and turns its createdAt into a relative label such as "Yesterday" or "3 hour
 * ago". Because Results is a non-static inner class, every entry keeps a reference to the
 * HelpFeedDocuments that created it, so serializing an entry also serializes that holder. The
 * results array is replaced rather than grown on each merge, so any array obtained earlier from
 * getResults keeps the old entries.
 */
package com.milerex.fluidguy.model;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HelpFeedDocuments implements Serializable {
    /**
     * Null until setResults or addResults runs; while it is null, getResultsList returns null
     * rather than an empty list.
     */
    private Results[] results;

    private int total_count;

    public Results[] getResults() {
        return results;
    }

    /**
     * Appends moreResults after the current results into a fresh array. A null argument keeps the
     * existing entries, and if both are null the result is an empty array rather than null.
     */
    public void addResults(Results[] moreResults) {
        ArrayList<Results> arrayList = new ArrayList<>();
        if (getResultsList()!=null)
            arrayList.addAll(getResultsList());
        if (moreResults != null)
            arrayList.addAll(Arrays.asList(moreResults));
        // The array is presized to the list, so toArray fills it and hands back the same array.
        // For example, 3 existing entries plus 2 more give 5 entries in that order.
        this.results = new Results[arrayList.size()];
        this.results= arrayList.toArray(this.results);
    }

    /**
     * Builds a new ArrayList from the array on each call, so adding to or removing from the
     * returned list leaves results unchanged.
     */
    public ArrayList<Results> getResultsList() {
        try {
            if (results != null)
                return new ArrayList<>(Arrays.asList(results));
        } catch (Exception e) {

        }
        return null;
    }

    public void setResults(Results[] results) {
        this.results = results;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    @Override
    public String toString() {
        return "ClassPojo [results = " + results + ", total_count = " + total_count + "]";
    }

    public class Results implements Serializable {
        private String updatedAt;

        private String companyid;

        private String title;

        private String category;

        private String docCategoryId;

        private String thumbnail;

        private String _id;
        private String docCategory;

        private String createdAt;

        private String type;

        private String docurl;

        private String text;

        private String favoriteid;

        private String image;

        public String getDocCategoryId() {
            return docCategoryId;
        }

        public String getDocCategory() {
            return docCategory;
        }

        public void setDocCategory(String docCategory) {
            this.docCategory = docCategory;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFavoriteid() {
            return favoriteid;
        }

        public void setFavoriteid(String favoriteid) {
            this.favoriteid = favoriteid;
        }

        private boolean isFavorite;

        public boolean isFavorite() {
            // Reports true only when the flag is set and favoriteid is present, so
            // setFavorite(true) on its own still reads as not favorite.
            return isFavorite&&favoriteid!=null;
        }

        public void setFavorite(boolean favorite) {
            isFavorite = favorite;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public String getCompanyid() {
            return companyid;
        }

        public void setCompanyid(String companyid) {
            this.companyid = companyid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDocurl() {
            return docurl;
        }

        public void setDocurl(String docurl) {
            this.docurl = docurl;
        }

        @Override
        public String toString() {
            // Leaves out text, docCategory, docCategoryId, favoriteid and the favorite flag.
            return "ClassPojo [updatedAt = " + updatedAt + ", companyid = " + companyid + ", title = " + title + ", category = " + category + ", thumbnail = " + thumbnail + ", _id = " + _id + ", createdAt = " + createdAt + ", type = " + type + ", image = " + image + ", docurl = " + docurl + "]";
        }

        /**
         * Returns a relative label for createdAt. Returns null when the post is more than a day in
         * the future, because days is then negative and no branch matches, and when createdAt is
         * neither in the server date format nor epoch millis.
         */
        public String getDaysSincePosted() {
            TimeZone timeZone = TimeZone.getDefault();
            long currenttime = Calendar.getInstance().getTimeInMillis();
            // Offset of the device time zone at the current instant, daylight saving included,
            // used to correct the parsed server time below.
            long offset = timeZone.getOffset(currenttime);
            System.out.println("time offset" + offset);
            // The quoted 'Z' is matched as a literal letter, so the parser reads the time as
            // device-local time rather than UTC.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            Calendar calforserver = Calendar.getInstance();

            try {
                calforserver.setTime(serverFormat.parse(createdAt));
                // Adding the current offset moves the instant to the UTC time the string names. At
                // offset +2h, "…T10:00:00.000Z" parses as 10:00 local (08:00 UTC), and the 2h
                // shift gives 10:00 UTC.
                long newnormaltime = calforserver.getTimeInMillis() + offset;
                calforserver.setTimeInMillis(newnormaltime);
                Log.e("Server Time=====>>", "" + calforserver.getTime());
                Log.e("Current Time=====>>", "" + Calendar.getInstance().getTime());
                System.out.println("newtime....." + newnormaltime);

                // Integer division truncates toward zero, so 30 or 47 hours both give 1
                // ("Yesterday"), and a post less than a day in the future gives 0.
                long days = (Calendar.getInstance().getTimeInMillis() - calforserver.getTimeInMillis()) / (1000 * 60 * 60 * 24);
                System.out.println("days...." + days);

                // Hours and minutes come from the same difference, each with a fresh clock
                // reading, and only matter once days is 0.
                long hours = (Calendar.getInstance().getTimeInMillis() - calforserver.getTimeInMillis()) / (60 * 60 * 1000);
                System.out.println("hours...." + hours + "   " + Calendar.getInstance().getTimeInMillis());

                long minutes = (Calendar.getInstance().getTimeInMillis() - calforserver.getTimeInMillis()) / (60 * 1000);
                System.out.println("minutes...." + minutes);

                String duration = null;
                if (days == 1) {
                    duration = "Yesterday";
                } else if (days > 1) {
                    duration = days + " days ago";
                } else if (days == 0) {
                    // Within the same day, up to 12 hours gives an hour count, so 5 hours reads "5
                    // hour ago", while 13 to 23 hours reads "Today".
                    if (hours <= 12) {
                        if (hours == 0) {
                            // A post less than an hour in the future has negative minutes.
                            // Clamping them to 0 shows it as "Moments ago".
                            if (minutes < 0) {
                                minutes = 0;
                            }
                            if (minutes == 0) {
                                duration = "Moments ago";
                            } else {
                                duration = minutes + " min ago";
                            }
                        } else {
                            duration = hours + " hour ago";
                        }
                    } else {
                        duration = "Today";
                    }
                }
                return duration;
            } catch (ParseException e) {
                e.printStackTrace();

                // createdAt is not in the server date format; treat it as epoch millis, and give
                // no label when it is not a number either
                if (!createdAt.matches("\\d+")) return null;
                // The number is used as epoch milliseconds as it stands, with no time-zone offset
                // applied.
                calforserver.setTimeInMillis(Long.valueOf(createdAt));
                long days = (Calendar.getInstance().getTimeInMillis() - calforserver.getTimeInMillis()) / (1000 * 60 * 60 * 24);
                long hours = (Calendar.getInstance().getTimeInMillis() - calforserver.getTimeInMillis()) / (60 * 60 * 1000);
                long minutes = (Calendar.getInstance().getTimeInMillis() - calforserver.getTimeInMillis()) / (60 * 1000);
                String duration = null;
                if (days == 1) {
                    duration = "Yesterday";
                } else if (days > 1) {
                    duration = days + " days ago";
                } else if (minutes == 0) {
                    duration = "moments ago";
                } else if (days == 0) {
                    if (hours <= 12) {
                        duration = hours == 0 ? minutes + " min ago" : hours + " hour ago";
                    } else {
                        duration = "Today";
                    }

                }
                return duration;
            }

        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
