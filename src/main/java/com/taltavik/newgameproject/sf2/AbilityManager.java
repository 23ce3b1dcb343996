/*
 * Keeps static registries of abilities for a run, and init must run first. It reads the ability
 * config into abilitiesById and a global NumberPool, then builds one AbilityPool per level and
 * merges earlier levels into later ones. nextAbility draws reveal candidates into the pending
 * list, a chosen ability moves to the active list, and applyActiveAbilities pushes each active one
 * onto the bullet spawners or the player. Resets clear pending and active together.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class AbilityManager {


    public static DictionaryKeyValue<String, AbilityInfo> abilitiesById;
    public static DictionaryKeyValue<String, AbilityInfo> getAbilityMap(){
        return abilitiesById;
    }
    public static void clearAbilityMap(){
        abilitiesById = null;
    }

    /**
     * pending holds the abilities offered in the current reveal, active those chosen this run, and
     * used those listed in some level pool, each with its unlock level.
     */
    public static ArrayList<AbilityInfo> pendingAbilities;
    public static ArrayList<AbilityInfo> activeAbilities;
    public static ArrayList<AbilityInfo> usedAbilities;

    /**
     * Global source covering every configured ability; it is used before the reveal and whenever a
     * level pool cannot supply one.
     */
    public static NumberPool<AbilityInfo> abilityPool;
    public static DictionaryKeyValue<Integer,AbilityPool> poolsByLevel;

    public static ArrayList<BulletSpawner> spawners;

    public static void init() {
        usedAbilities = new ArrayList<>();
        spawners = new ArrayList<BulletSpawner>();

        activeAbilities = new ArrayList<>();
        pendingAbilities = new ArrayList<>();
        abilitiesById = new DictionaryKeyValue<>();

        JsonValue abilitiesJson = GameConfigManager.abilitiesConfig;
        AbilityInfo[] abilitiesInfos = new AbilityInfo[abilitiesJson.size];

        for (int i = 0; i < abilitiesJson.size; i++) {
            // Each entry's key is the ability id; name falls back to Not defined and cost to 5
            // when absent.
            String id = abilitiesJson.get(i).name;
            String description = abilitiesJson.get(i).getString("description");
            String name = abilitiesJson.get(i).has("name") ? abilitiesJson.get(i).getString("name") : "Not defined";
            String cost = abilitiesJson.get(i).has("cost") ? abilitiesJson.get(i).getString("cost") : "5";
            JsonValue attrs = abilitiesJson.get(i).get("attributes");
            DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
            if(attrs != null){
                for (int j = 0; j < attrs.size; j++) {
                    String name1 = attrs.getString(j);
                    // Attributes are key=value strings split on =, so a=b maps a to b, while a=b=c
                    // stores only b for a.
                    String[] splits = name1.split("=");
                    attributes.put(splits[0], splits[1]);
                }
            }
            AbilityInfo info = new AbilityInfo(id, name, description, cost,attributes);
            abilitiesById.put(id, info);
            abilitiesInfos[i] = info;
        }
        Debug.log("Done Reading Ability json...found " + abilitiesById.size()+" abilities");
        abilityPool = new NumberPool<>(abilitiesInfos);

        //populate pools
        JsonValue poolsJson = GameConfigManager.abilitySetConfig;
        poolsByLevel = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer,Integer> levelPrevPoolProbability = new DictionaryKeyValue<>();
        ArrayList<String> foundAbilities = new ArrayList<String>();

        //fill poolsByLevel
        for (int i = 0; i < poolsJson.size; i++) {
            // A key like 3-5 covers levels 3 to 5; a single number such as 7 splits into one
            // element, which is used as both ends.
            String[] levelKey = poolsJson.get(i).name.split("-"); //first and last level of the range
            JsonValue abilities = poolsJson.get(i).get("abilities");
            // Chance, in percent, that a level's final pool also gets every ability of the earlier
            // levels; it is 100 when unset.
            int prevPoolProbability = 100;
            if(poolsJson.get(i).has("previousPoolProbability")){
                prevPoolProbability = Integer.parseInt(poolsJson.get(i).getString("previousPoolProbability"));
            }

            ArrayList<AbilityInfo> infos = new ArrayList<>();
            for (int j = 0; j < abilities.size; j++) {
                // Every listed id is recorded, even an unknown one, so the report at the end lists
                // only configured abilities that no pool mentions.
                if(!foundAbilities.contains(abilities.getString(j)))foundAbilities.add(abilities.getString(j));
                if(abilitiesById.get(abilities.getString(j))!=null){
                    infos.add(abilitiesById.get(abilities.getString(j)));
                    // The unlock level is the first level whose pool lists the ability; useAbility
                    // ignores later listings.
                    useAbility(abilitiesById.get(abilities.getString(j)),Integer.parseInt(levelKey[0]));
                }
                else {
                    PlatformService.showMessage("Wrong Key", "Ability not found.." + abilities.getString(j));
                }
            }
            for (int j = Integer.parseInt(levelKey[0]); j <= Integer.parseInt(levelKey[levelKey.length-1]); j++) { //fill pool for every level in the range
                // Every level in the range gets its own AbilityPool wrapping the same infos list,
                // so shuffling one pool reorders the others.
                poolsByLevel.put(j, new AbilityPool(infos));
                levelPrevPoolProbability.put(j, prevPoolProbability);
            }
            Debug.log("breakpoint");
        }
        Debug.log("breakpoint");
        //merge all abilities from old pools to the next levels pool
        AbilityPool prevPool = poolsByLevel.get(1);

        // Level 1 seeds the merge: prevPool starts as its pool and carries the running union as
        // levels 2 up to the level count are visited in order.
        int numlevels = LevelInfo.levelList.size();
        // Example: pools 1-2 [A,B] and 3 [C], with level 4 unlisted. Level 2 keeps [A,B]. For
        // level 3 the running union becomes [C,A,B], and its own pool is [A,B,C] if the roll
        // passes, else [C]. Level 4 has no entry and reuses the union pool [C,A,B] object itself.
        for (int i = 2; i <= numlevels; i++) {
            ArrayList<AbilityInfo> lookAbilities = prevPool.getAbilities();
            if(poolsByLevel.get(i) ==null){
                //directly assign this previous pool
                poolsByLevel.put(i, prevPool);
                continue;
            }
            ArrayList<AbilityInfo> abilities = poolsByLevel.get(i).getAbilities();

            ArrayList<AbilityInfo> list = new ArrayList<AbilityInfo>();

            //remove duplicates
            ArrayList<AbilityInfo> abilityInfoHashSet = new ArrayList<>();
            for (int j = 0; j < abilities.size(); j++) {
                if(!abilityInfoHashSet.contains(abilities.get(j)))abilityInfoHashSet.add(abilities.get(j));
            }
            for (int j = 0; j < lookAbilities.size(); j++) {
                if(!abilityInfoHashSet.contains(lookAbilities.get(j)))abilityInfoHashSet.add(lookAbilities.get(j));
            }

            prevPool = new AbilityPool(abilityInfoHashSet); //make this latest stuff as next level's previous
            int prevPoolProbability = levelPrevPoolProbability.get(i);

            // The roll happens once per level during init, so each level's pool stays fixed until
            // init runs again.
            if(PlatformService.getRandom(0,101)<=prevPoolProbability) {
                list.addAll(lookAbilities);
            }
            list.addAll(abilities);

            //remove duplicates
            ArrayList<AbilityInfo> hashSet = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) {
                if(!hashSet.contains(list.get(j)))hashSet.add(list.get(j));
            }
            AbilityPool abilityPool1 = new AbilityPool(hashSet);
            poolsByLevel.put(i, abilityPool1);
        }
        Debug.log("breakpoint");

        Debug.log("");
        StringBuilder sb = new StringBuilder();
        // Prints the ids of configured abilities that appear in no pool.
        Object[] keys = abilitiesById.getKeys();
        for (int i = 0; i < keys.length; i++) {
            AbilityInfo abilityInfo =  abilitiesById.get((String) keys[i]);
            if(!foundAbilities.contains(abilityInfo.id)){
                sb.append("|").append(abilityInfo.id);
            }
        }
        System.out.println("missing abilities:" + sb);

    }

    /** The home's slots are built empty, so no ability stays marked in use. */
    public static void resetAll() {
        resetActiveAbilities();
        Object[] ids = abilitiesById.getKeys();
        for (int i = 0; i < ids.length; i++) abilitiesById.get((String) ids[i]).clearInUse();
    }
    public static void applyActiveAbilities() {
        // Pending is cleared first, because the offer is over once abilities are applied.
        pendingAbilities.clear();
        for (int i = 0; i < AbilityManager.activeAbilities.size(); i++) {
            AbilityInfo ability = AbilityManager.activeAbilities.get(i);
            // smallerEnemyBullets hands its attributes to every spawner registered at this moment;
            // every other ability is applied to the player.
            switch (ability.id){
                case "smallerEnemyBullets":
                    for (int j = 0; j < spawners.size(); j++) {
                        spawners.get(j).loadAttributesMap(ability.attributes);
                    }
                    break;
                default:
                    ViewGameplay.playerQuery.getPlayer().applyAbility(ability);
                    break;
            }
        }
    }
    public static void resetActiveAbilities() {
        clearPending();
        //reset active abilities list
        for (int i = 0; i < activeAbilities.size(); i++) {
            // Selected flags are cleared before the list is emptied, so no ability keeps a stale
            // selection.
            activeAbilities.get(i).deselect();
        }
        activeAbilities.clear();
    }

    /**
     * Draws from the global pool regardless of level, without adding the pick to pending.
     */
    public static AbilityInfo nextFromPool(){

        return abilityPool.getNext();
    }

    /**
     * Unlocks every ability in the current level's pool through AbilityPool.resetAll; a level with
     * no pool is skipped.
     */
    public static void resetCurrentPool(){
        AbilityPool abilityPool = poolsByLevel.get(PlayerDataManager.getCurrentLevel());
        if(abilityPool!=null)abilityPool.resetAll();
    }
    public static AbilityInfo nextAbility() {
        AbilityInfo ability;
        // Levels beyond the pool map's size fall back to the global pool: with pools for levels 1
        // to 20, level 21 draws from nextFromPool. Each pick joins pending so the next pickAbility
        // skips it, which keeps three calls in one reveal distinct when the pool is large enough.
        if(poolsByLevel.size()<PlayerDataManager.getCurrentLevel()){
            ability = nextFromPool();
        }
        else {
            ability = poolsByLevel.get(PlayerDataManager.getCurrentLevel()).pickAbility();
        }
        pendingAbilities.add(ability);
        return ability;
    }

    public static boolean isActive(String ability){
        return activeAbilities.contains(abilitiesById.get(ability));
    }
    /** Callers ask under these names whether an ability is active in this run. */
    public static boolean hasAbility(String ability){ return isActive(ability); }
    public static boolean isAbilityActive(String ability){ return isActive(ability); }
    public static boolean isUnlocked(String ability){ return isActive(ability); }

    public static ArrayList<AbilityInfo> getAbilities() { return getActiveAbilities(); }

    public static boolean isPending(String ability){
        return pendingAbilities.contains(abilitiesById.get(ability));
    }

    public static ArrayList<AbilityInfo> getActiveAbilities() {
        return activeAbilities;
    }

    /**
     * The slot argument is stored as the unlock level. Only the first call per ability has effect,
     * so the earliest listing wins.
     */
    public static void useAbility(AbilityInfo abilityInfo,int slot) {
        if(!usedAbilities.contains(abilityInfo)) {
            abilityInfo.setUnlockLevel(slot);
            usedAbilities.add(abilityInfo);
        }
    }

    public static ArrayList<AbilityInfo> getUsedAbilities() {
        return usedAbilities;
    }

    public static void clearPending() {
        pendingAbilities.clear();
    }

    /**
     * Counts the stored unlocked flags over every configured ability.
     */
    public static int countUnlocked(){
        Object[] ids = abilitiesById.getKeys();
        int unlocked = 0;
        for (int i = 0; i < ids.length; i++) {
            if (abilitiesById.get((String) ids[i]).isUnlocked()) {
                unlocked++;
            }
        }
        return unlocked;
    }

    public static void clearSpawners() {
        if(spawners!=null)spawners.clear();
        // spawners becomes null here, and registerSpawner recreates the list on its next call.
        spawners = null;
    }

    public static void addPending(String id) {
        if(!pendingAbilities.contains(abilitiesById.get(id))) {
            pendingAbilities.add(abilitiesById.get(id));
        }
    }
    public static void deactivate(String id) {
        if(abilitiesById.get(id)!=null) {
            activeAbilities.remove(abilitiesById.get(id));
        }
    }
    /**
     * Adds the ability at most once, so activating the same id twice keeps a single entry.
     */
    public static void activate(String id) {
        if(!activeAbilities.contains(abilitiesById.get(id))) {
            activeAbilities.add(abilitiesById.get(id));
        }
    }
    /**
     * Rebuilds the list lazily after clearSpawners, and ignores a spawner that is already
     * registered.
     */
    public static void registerSpawner(BulletSpawner spawner){
        if(AbilityManager.spawners==null)AbilityManager.spawners = new ArrayList();
        if(!spawners.contains(spawner))AbilityManager.spawners.add(spawner);
    }


}
