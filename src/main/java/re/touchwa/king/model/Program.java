/*
 * Holds a points balance and next-benefit details as a Realm-persistable object, built from server
 * JSON by the static fromJSON factory. getProgramFromList picks the first parsed Program from a
 * list.
 */
package re.touchwa.king.model;

import io.realm.RealmObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class Program extends RealmObject {
    private String mProgramCode;
    private int pointsBalance;
    private String nextBenefitPerc;
    private String nextBenefitMessage;
    private int nextBenefitPoints;
    /**
     * Missing keys fall back to the opt defaults: an empty string for the code and the message, 0
     * for both point counts, and "0" for the percentage. A partial JSON object therefore still
     * yields a Program. The Program is created with new, so Realm does not manage it until a
     * caller copies it into a Realm.
     */
    public static Program fromJSON (JSONObject object){
        Program program = new Program();
        program.setmProgramCode(object.optString("programCode"));
        program.setPointsBalance(object.optInt("pointsBalance"));
        program.setNextBenefitPerc(object.optString("nextBenefitPerc","0"));
        program.setNextBenefitPoints(object.optInt("nextBenefitPoints"));
        program.setNextBenefitMessage(object.optString("nextBenefitMessage"));
        return program;
    }
    /**
     * Returns the first element, or null for an empty list. A null list throws
     * NullPointerException.
     */
    public static Program getProgramFromList (ArrayList<Program> programArrayList){
        return programArrayList.size()>0?programArrayList.get(0):null;
    }
    public String getmProgramCode() {
        return mProgramCode;
    }

    public void setmProgramCode(String mProgramCode) {
        this.mProgramCode = mProgramCode;
    }

    public int getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(int pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public String getNextBenefitPerc() {
        return nextBenefitPerc;
    }

    public void setNextBenefitPerc(String nextBenefitPerc) {
        this.nextBenefitPerc = nextBenefitPerc;
    }

    public int getNextBenefitPoints() {
        return nextBenefitPoints;
    }

    public void setNextBenefitPoints(int nextBenefitPoints) {
        this.nextBenefitPoints = nextBenefitPoints;
    }

    public String getNextBenefitMessage() {
        return nextBenefitMessage;
    }

    public void setNextBenefitMessage(String nextBenefitMessage) {
        this.nextBenefitMessage = nextBenefitMessage;
    }
}
