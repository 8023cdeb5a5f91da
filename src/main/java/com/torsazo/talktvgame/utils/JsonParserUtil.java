/*
 * Copies fields from org.json objects into equipment and skill entities supplied by the caller,
 * overwriting them in place. Missing keys fall back to the defaults of optInt (0) and optString
 * instead of throwing.
 */
package com.torsazo.talktvgame.utils;

import com.torsazo.talktvgame.entity.EquipData;
import com.torsazo.talktvgame.entity.SkillData;
import com.torsazo.talktvgame.entity.SkillLevelData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtil {

    public static void parseEquip(EquipData equip,JSONObject obj){

        // A missing or non-numeric "id" gives 0, so an id of 0 can't be told apart from an absent
        // one.
        equip.id = obj.optInt("id");
        equip.icon = obj.optString("icon");
        equip.name = obj.optString("name");
        equip.money =obj.optString("money");
        equip.introduction = obj.optString("introduction");
        equip.remark = obj.optString("remark");
    }

    public static void parseSkill(SkillData skill,JSONObject jskill){
        skill.id = jskill.optInt("id");
        skill.name = jskill.optString("name", "");
        skill.icon = jskill.optString("icon", "");
        skill.introduction = jskill.optString("introduction", "");
        skill.useMode = jskill.optInt("useMode");
        skill.shortKey = jskill.optString("shortKey", "");
        skill.distance = jskill.optString("distance", "");
        skill.cooldown = jskill.optString("cooldown","");
        skill.mp = jskill.optString("mp");
        // Each array element is expected to be an object, and its "remark" string is collected in
        // array order. If the key is absent or not an array, skill.remarks keeps its previous
        // value.
        JSONArray jremarks = jskill.optJSONArray("remark");
        if (null != jremarks) {
            ArrayList<String> remarks = new ArrayList<String>();
            for (int k = 0; k < jremarks.length(); k++) {
                remarks.add(jremarks.optJSONObject(k).optString("remark"));
            }
            skill.remarks = remarks;
        }

        // Same rule as for remarks: levels are replaced only when a "level" array exists, with one
        // SkillLevelData per element in array order.
        JSONArray jlevels = jskill.optJSONArray("level");
        if (null != jlevels) {
            ArrayList<SkillLevelData> levelDatas = new ArrayList<SkillLevelData>();
            for (int j = 0; j < jlevels.length(); j++) {
                JSONObject jlevel = jlevels.optJSONObject(j);
                SkillLevelData levelData = new SkillLevelData();
                levelData.level = jlevel.optInt("level");
                levelData.introduction = jlevel
                        .optString("introduction", "");
                levelDatas.add(levelData);
            }
            skill.levels = levelDatas;
        }
    }
}
