package cl.dorvalix.android.izit.object.inbox;

import android.content.Context;
import android.text.TextUtils;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.utils.DateUtils;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Objeto representativo para un "Whispers"
 */
public class Whispers implements Comparable<Whispers> {

    public String promotion_uid;
    public Brand brand;
    public String bubble;
    public String code;
    public String conditions;
    public String content;
    public String date;
    public Location location;
    public Timestamp timestamp;
    public String title;
    public Status viewed;
    public Status burned;
    public Status rewhisper;
    public ReceivedRw received_rw;
    public Sharing sharing;
    public Status accepted;
    public Instructions instructions;
    public String[] img;

    //id para el objeto con el id del promotion
    public String id = "";

    //Fecha con el formato deseado
    public String dateWithFormat;

    //Fecha utilizada para ordenar los whispers
    public Date mDate;

    public int intructionsButtonAfter;

    public String getId() {
        return id;
    }

    public String getPromotionId() {
        return promotion_uid;
    }

    public String getDateWithFormat() {
        return dateWithFormat;
    }

    public void setDateWithFormat(final String dateWithFormat) {
        this.dateWithFormat = dateWithFormat;
    }

    public String getBrandName() {
        return brand == null ? "" : brand.name;
    }

    public String getContent() {
        return content;
    }

    public String getLocationName() {
        return location == null ? "" : location.name;
    }

    public String getBrandImg(final Context context) {

        if (brand == null || brand.img == null)
            return "";

        // Any value containing "http" is used as-is. Otherwise it is formatted into the icons
        // string resource. The service suffix is appended in both cases.
        return brand.img.toLowerCase().contains("http") ?
                brand.img + IzitApp.getServiceSuffixString()
                :
                context.getString(R.string.izit_icons_v1, brand.img + IzitApp.getServiceSuffixString());
    }


    public boolean isReWhispered() {
        return received_rw != null;
    }

    /**
     * Returns "" only when received_rw itself is null.
     */
    public String reWhisperedName() {
        return received_rw == null ? "" : received_rw.user.name;
    }

    public boolean isRead() {
        return viewed == null ? false : viewed.status;
    }

    public boolean isAccepted() {
        return accepted == null ? false : accepted.status;
    }

    /**
     * Does nothing when accepted is null, so isAccepted() keeps returning false.
     */
    public void setAccepted(final boolean status) {
        if (accepted != null) {
            this.accepted.status = status;
        }
    }

    public void setRead(final boolean status) {
        if (viewed != null) {
            this.viewed.status = status;
        }
    }

    /**
     * False for both null and an empty code.
     */
    public boolean hasCode() {
        return !TextUtils.isEmpty(code);
    }

    public String getCode() {
        return code;
    }

    public String getConditions() {
        return conditions;
    }

    public String getTitle() {
        return title;
    }

    public String getInstructionsTitle() {
        return instructions == null ? "" : instructions.title;
    }

    public String getInstructionsSubTitle() {
        return instructions == null ? "" : instructions.subtitle;
    }

    public String getInstructionsImg(final Context context) {

        // Here an empty img also returns "", while getBrandImg checks only for null.
        if (instructions == null || TextUtils.isEmpty(instructions.img))
            return "";

        return instructions.img.toLowerCase().contains("http") ?
                instructions.img + IzitApp.getServiceSuffixString()
                :
                context.getString(R.string.izit_images_v1, instructions.img + IzitApp.getServiceSuffixString());
    }

    /**
     * Expired only when the countdown applies (started, arrive-on, or accepted) and expires_on <=
     * 0. Otherwise it is false, for example when the whisper is not yet accepted.
     */
    public boolean isExpired() {
        if (timestamp == null)
            return false;

        if (timestamp.started) {
            return timestamp.expires_on <= 0;
        }
        if (timestamp.isArriveOn())
            return timestamp.expires_on <= 0;

        if (isAccepted())
            return timestamp.expires_on <= 0;

        return false;
    }

    public boolean isSharing() {
        // True whenever the object exists, even if both flags are false.
        return sharing != null;
    }


    public boolean isSharingLink() {
        return sharing == null ? false : sharing.link;
    }

    public boolean isSharingRewhisper() {
        return sharing == null ? false : sharing.rewhisper;
    }

    public String[] getImg() {
        return img;
    }

    public String getImg(final Context context, final int index) {

        // Returns "" when img is null or index is past the end. For example, with 2 images, index
        // 2 gives "".
        if (img == null || index >= img.length)
            return "";

        //Verificar si se esta entregando una url o se mantiene lo que entrega el servicio en "img"
        return img[index].toLowerCase().contains("http") ?
                img[index] + IzitApp.getServiceSuffixString()
                :
                context.getString(R.string.izit_images_v1, img[index] + IzitApp.getServiceSuffixString());
    }

    public String getInstructionsButtonBefore() {
        return instructions == null || instructions.button == null ? "" : instructions.button.before_pressing;
    }

    public String getInstructionsButtonAfter() {
        return instructions == null || instructions.button == null ? "" : instructions.button.after_pressing;
    }

    public String getExpiredButtonText() {
        return instructions == null || instructions.button == null ? "" : instructions.button.expired;
    }

    public String getBeforeButtonColor() {
        return instructions == null || instructions.button_colors == null ? "" : instructions.button_colors.before_pressing;
    }

    public String getAfterButtonColor() {
        return instructions == null || instructions.button_colors == null ? "" : instructions.button_colors.after_pressing;
    }

    public String getExpiredButtonColor() {
        return instructions == null || instructions.button_colors == null ? "" : instructions.button_colors.expired;
    }

    public String getBubble() {
        return bubble;
    }

    public String getDateDay() {
        return date;
    }

    public boolean isArriveOn() {
        return timestamp == null ? false : timestamp.isArriveOn();
    }

    public String printTimestamp() {
        return timestamp != null ? timestamp.start_on + " " + timestamp.expires_on + " " + timestamp.started + " " + timestamp.value : "null";
    }

    /**
     * Unlike isExpired, acceptance alone does not start the visible count.
     */
    public boolean isCountTime() {
        if (timestamp == null)
            return false;

        if (timestamp.started) {

            //Si termino el tiempo debe retornar false
            return timestamp.expires_on > 0;
        }

        if (timestamp.isArriveOn()) {

            //Solo mostramos el tiempo si no ha terminado.
            return timestamp.expires_on > 0;
        }
        return false;
    }

    /**
     * Este metodo muestra la fecha de expiracion de la promocion
     *
     * @param context contexto para obtener los textos
     * @return String con la fecha en un formato entendible
     */
    public String getTimeExpire(final Context context) {


        //Es posible que por algun problema, la hora no este llegando
        if (timestamp == null)
            return "";

        // Started: "" while time remains, then the expired text. Arrive-on with time left also
        // gives "". Every other case falls through to formatting timestamp.value.
        if (timestamp.started) {

            //Mientras el tiempo no termine no se muestra texto
            if (timestamp.expires_on > 0)
                return "";
            else
                return context.getString(R.string.whisper_time_expired);
        }

        if (timestamp.isArriveOn()) {
            if (timestamp.expires_on > 0)
                return "";
        }

        return DateUtils.getDateExpiredFormat(context, timestamp.value);
    }

    /**
     * Calcula el instante de expiracion de cada izit a partir de la hora de referencia.
     */
    public void calculateExpiresOnCalculated(final long timeRef) {
        if (timestamp == null)
            return;

        if (timestamp.started) {

            if (timestamp.expires_on > 0) {
                // The 1000L forces long math. An int product would overflow past 2,147,483
                // seconds, about 24.8 days.
                timestamp.expires_on_calculated = timeRef + (timestamp.expires_on * 1000L);
            } else {
                timestamp.expires_on_calculated = 0;
            }

            return;
        }

        if (timestamp.isArriveOn()) {
            if (timestamp.expires_on > 0) {
                timestamp.expires_on_calculated = timeRef + (timestamp.expires_on * 1000L);
                return;
            }
        }
        // Every remaining case resets the value to 0, so a stale instant never survives a
        // recalculation.
        timestamp.expires_on_calculated = 0;
    }

    /**
     * Reads the value stored by calculateExpiresOnCalculated, so that method must run first or the
     * result stays 0. A started whisper with no time left gives 0 whatever is stored.
     */
    public long getTimeExpireOnCalculatedInMillis() {

        if (timestamp == null)
            return 0;

        long timeReturn = 0;


        if (timestamp.started) {

            //Si termino el tiempo debe retornar 0
            if (timestamp.expires_on > 0) {
                timeReturn = timestamp.expires_on_calculated;
            }

            return timeReturn;
        }

        if (timestamp.isArriveOn()) {
            timeReturn = timestamp.expires_on_calculated;
        }

        return timeReturn;
    }

    /**
     * Converts remaining seconds to milliseconds, for example 90 to 90,000. In the arrive-on
     * branch the sign is not checked, so -5 gives -5000.
     */
    public long getTimerSecInMillis() {
        if (timestamp == null)
            return 0;

        long timeReturn = 0;


        if (timestamp.started) {

            //Si termino el tiempo debe retornar 0
            if (timestamp.expires_on > 0) {
                timeReturn = TimeUnit.SECONDS.toMillis(timestamp.expires_on);
            }

            return timeReturn;
        }

        if (timestamp.isArriveOn()) {
            timeReturn = TimeUnit.SECONDS.toMillis(timestamp.expires_on);
        }

        return timeReturn;
    }

    /**
     * Este metodo muestra la fecha que en esta llegando la promocion
     *
     * @param context contexto para obtener los textos
     * @return String con la fecha en un formato entendible
     */
    public String getTimeReceived(final Context context) {
        // The date string must match "yyyy-MM-dd HH:mm:ss" to be parsed.
        return DateUtils.getDateReceivedFormat(context, DateUtils.getDateFromUtc(date, "yyyy-MM-dd HH:mm:ss"));
    }

    public Date getmDate() {
        return mDate;
    }

    public void setmDate(Date mDate) {
        this.mDate = mDate;
    }

    /**
     * Implement this interface because it is important to insert in the correct order
     *
     * @param other whispers to compare with
     * @return the result of then compare.
     */
    @Override
    public int compareTo(Whispers other) {
        // The comparison is reversed, so newer dates sort first. If either date is null the two
        // are treated as equal.
        if (getmDate() != null && other.getmDate() != null) {
            return other.getmDate().compareTo(getmDate());
        } else {
            return 0;
        }
    }

    /**
     * @param obj other object to compare
     * @return false if the ids are different
     */
    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, ignoring case. id starts as "", and a null id on the other object
        // gives false.
        if (obj instanceof Whispers) {
            return id.equalsIgnoreCase(((Whispers) obj).id);
        }
        return false;
    }

    /**
     * From the id, ignoring case as equals does, so equal whispers share a hash.
     */
    @Override
    public int hashCode() {
        return id.toLowerCase(Locale.ROOT).hashCode();
    }
}
