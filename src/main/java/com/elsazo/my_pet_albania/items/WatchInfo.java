/*
 * Gathers many settings and readings into one mutable bean of ints, strings, a double and four
 * nested objects (Position, Steps, RollNumber, Dnd). Each field has a getter and setter that store
 * or return the value as is, with no validation or conversion. The nested objects are created with
 * the instance, so their getters return an object until a caller passes null to a setter. They
 * return the live object, so changing it changes this WatchInfo. The timezone field has two
 * accessor pairs, getTimeZone/setTimeZone and getTimezone/setTimezone, which read and write the
 * same value.
 */
package com.elsazo.my_pet_albania.items;

public class WatchInfo {

    /**
     * Like the other String fields, this starts as an empty string, so a fresh instance returns ""
     * rather than null until a setter stores something else.
     */
    private String lastDateInfo = "";
    private int gsmSignalStrength = 0;
    private int gpsSatelites = 0;
    /**
     * Stored as a double, while speed_limit is kept as a String; nothing here compares or converts
     * one to the other.
     */
    private double currentSpeed = 0.0;
    private int watchBarrety = 0;
    private int flowers = 0;
    private int timezone = 0;
    /**
     * Created eagerly, as are steps, rols and dndMode, so callers can read nested values on a
     * fresh instance without a null check.
     */
    private Position currentPosition = new Position();
    private Steps steps = new Steps();
    private RollNumber rols = new RollNumber();

    /**
     * A separate field from safe_zone_1, with its own accessors; setting one leaves the other
     * unchanged.
     */
    private String safeZone2 = "";
    private String msisdn = "";
    private String speed_limit = "";
    /**
     * Distinct from the language field: getLang and getLanguage read different values, and nothing
     * here keeps them in step.
     */
    private String lang = "";
    private int online = 0;
    private String nickname = "";

    /**
     * Whole numbers only, so a fractional weight or height must be rounded by the caller before
     * setWeight or setHeight.
     */
    private int weight = 0;
    private int height = 0;
    private String gender = "";
    private String birthDate = "";

    private String safe_zone_1 = "";
    /**
     * These three are int flags, not booleans, so any int can be stored, not just 0 and 1.
     */
    private int sossms = 0;
    private int lowBatterysms = 0;
    private int watchRemovedsms = 0;

    /**
     * These mode flags are ints. Their accessors drop the Active suffix (getWristMode,
     * setBatterySaveMode, getSleepMode), unlike the dnd and auto-answer pairs, which keep it.
     */
    private int wristModeActive = 0;
    private int batterySaveModeActive = 0;
    private int sleepModeActive = 0;
    /**
     * The Dnd object and the dndModeActive int are separate, and changing one does not update the
     * other, including Dnd's own status field.
     */
    private Dnd dndMode = new Dnd();
    private int dndModeActive = 0;
    private int autoAnswerModeActive = 0;

    /**
     * Defaults to nine zero characters, and smsNotifications to three; both setters accept any
     * string, with no length check.
     */
    private String mailNotifications = "000000000";
    private String smsNotifications = "000";

    /**
     * breed, sex and dateOfBirth are separate from gender and birthDate above. Each has its own
     * accessors, and nothing copies values between them.
     */
    private String breed = "";
    private String sex = "";
    private String dateOfBirth = "";

    private String walktime = "";
    /**
     * The three sos fields are independent strings with numbered accessors; nothing here checks
     * their format or keeps them distinct.
     */
    private String sos_1 = "";
    private String sos_2 = "";
    private String sos_3 = "";
    private String silencetime = "";
    private String slave_number = "";
    private String language = "";
    private String phonebook_1 = "";
    private String message = "";
    /**
     * The only non-zero numeric default, so a new instance reports 60 until setInterval is called.
     */
    private int interval = 60;
    /**
     * Separate from the Steps object; setting it does not change the counts returned by getSteps.
     */
    private int pedometer = 0;

    private String remind = "";
    private String sleeptime = "";
    private String center_number = "";
    private String phonebook_2 = "";
    /**
     * Like the two phonebook fields, these are plain strings, each with its own accessors and no
     * shared list or limit.
     */
    private String whitelist_1 = "";
    private String whitelist_2 = "";

    public String getSmsNotifications() {
        return smsNotifications;
    }

    public void setSmsNotifications(String smsNotifications) {
        this.smsNotifications = smsNotifications;
    }

    public String getMailNotifications() {
        return mailNotifications;
    }

    public void setMailNotifications(String mailNotifications) {
        this.mailNotifications = mailNotifications;
    }

    public int getDndModeActive() {
        return dndModeActive;
    }

    public void setDndModeActive(int dndModeActive) {
        this.dndModeActive = dndModeActive;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getPhonebook_2() {
        return phonebook_2;
    }

    public void setPhonebook_2(String phonebook_2) {
        this.phonebook_2 = phonebook_2;
    }

    public String getWhitelist_1() {
        return whitelist_1;
    }

    public void setWhitelist_1(String whitelist_1) {
        this.whitelist_1 = whitelist_1;
    }

    public String getWhitelist_2() {
        return whitelist_2;
    }

    public void setWhitelist_2(String whitelist_2) {
        this.whitelist_2 = whitelist_2;
    }

    public int getSossms() {
        return sossms;
    }

    public void setSossms(int sossms) {
        this.sossms = sossms;
    }

    public int getLowBatterysms() {
        return lowBatterysms;
    }

    public void setLowBatterysms(int lowBatterysms) {
        this.lowBatterysms = lowBatterysms;
    }

    public int getWatchRemovedsms() {
        return watchRemovedsms;
    }

    public void setWatchRemovedsms(int watchRemovedsms) {
        this.watchRemovedsms = watchRemovedsms;
    }

    public String getLastDateInfo() {
        return lastDateInfo;
    }

    public void setLastDateInfo(String lastDateInfo) {
        this.lastDateInfo = lastDateInfo;
    }

    public int getGsmSignalStrength() {
        return gsmSignalStrength;
    }

    public void setGsmSignalStrength(int gsmSignalStrength) {
        this.gsmSignalStrength = gsmSignalStrength;
    }

    public int getGpsSatelites() {
        return gpsSatelites;
    }

    public void setGpsSatelites(int gpsSatelites) {
        this.gpsSatelites = gpsSatelites;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public int getWatchBarrety() {
        return watchBarrety;
    }

    public void setWatchBarrety(int watchBarrety) {
        this.watchBarrety = watchBarrety;
    }

    public int getFlowers() {
        return flowers;
    }

    /**
     * Writes the same timezone field as setTimezone below, so a value stored through either
     * spelling is returned by both getters.
     */
    public void setTimeZone(int timezone) {
        this.timezone = timezone;
    }

    public int getTimeZone() {
        return timezone;
    }

    public void setFlowers(int flowers) {
        this.flowers = flowers;
    }

    /**
     * Returns the live Position, so edits to it change this WatchInfo without a call to
     * setCurrentPosition.
     */
    public Position getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Stores the reference as given; passing null makes getCurrentPosition return null.
     */
    public void setCurrentPosition(Position currentPosition) {
        this.currentPosition = currentPosition;
    }

    public Steps getSteps() {
        return steps;
    }

    public void setSteps(Steps steps) {
        this.steps = steps;
    }

    public RollNumber getRols() {
        return rols;
    }

    public void setRols(RollNumber rols) {
        this.rols = rols;
    }

    /**
     * The second getter for timezone, which returns the same value as getTimeZone.
     */
    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public String getSafeZone2() {
        return safeZone2;
    }

    public void setSafeZone2(String safeZone2) {
        this.safeZone2 = safeZone2;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getSpeed_limit() {
        return speed_limit;
    }

    public void setSpeed_limit(String speed_limit) {
        this.speed_limit = speed_limit;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getSafe_zone_1() {
        return safe_zone_1;
    }

    public void setSafe_zone_1(String safe_zone_1) {
        this.safe_zone_1 = safe_zone_1;
    }

    public String getWalktime() {
        return walktime;
    }

    public void setWalktime(String walktime) {
        this.walktime = walktime;
    }

    public String getSilencetime() {
        return silencetime;
    }

    public void setSilencetime(String silencetime) {
        this.silencetime = silencetime;
    }

    public String getSlave_number() {
        return slave_number;
    }

    public void setSlave_number(String slave_number) {
        this.slave_number = slave_number;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPhonebook_1() {
        return phonebook_1;
    }

    public void setPhonebook_1(String phonebook_1) {
        this.phonebook_1 = phonebook_1;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getPedometer() {
        return pedometer;
    }

    public void setPedometer(int pedometer) {
        this.pedometer = pedometer;
    }

    public String getSleeptime() {
        return sleeptime;
    }

    public void setSleeptime(String sleeptime) {
        this.sleeptime = sleeptime;
    }

    public String getCenter_number() {
        return center_number;
    }

    public void setCenter_number(String center_number) {
        this.center_number = center_number;
    }

    public String getSos_1() {
        return sos_1;
    }

    public void setSos_1(String sos_1) {
        this.sos_1 = sos_1;
    }

    public String getSos_2() {
        return sos_2;
    }

    public void setSos_2(String sos_2) {
        this.sos_2 = sos_2;
    }

    public String getSos_3() {
        return sos_3;
    }

    public void setSos_3(String sos_3) {
        this.sos_3 = sos_3;
    }

    /**
     * Returns wristModeActive; the getter name drops the Active suffix.
     */
    public int getWristMode() {
        return wristModeActive;
    }

    public void setWristMode(int wristModeActive) {
        this.wristModeActive = wristModeActive;
    }

    public int getBatterySaveMode() {
        return batterySaveModeActive;
    }

    public void setBatterySaveMode(int batterySaveModeActive) {
        this.batterySaveModeActive = batterySaveModeActive;
    }

    public int getSleepMode() {
        return sleepModeActive;
    }

    public void setSleepMode(int sleepModeActive) {
        this.sleepModeActive = sleepModeActive;
    }

    /**
     * Returns the live Dnd object, so setting its days, time or status changes this WatchInfo
     * directly.
     */
    public Dnd getDndMode() {
        return dndMode;
    }

    public void setDndMode(Dnd dndMode) {
        this.dndMode = dndMode;
    }

    public int getAutoAnswerModeActive() {
        return autoAnswerModeActive;
    }

    public void setAutoAnswerModeActive(int autoAnswerModeActive) {
        this.autoAnswerModeActive = autoAnswerModeActive;
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
