/*
 * Picks a field from its data once, then every frame writes the matching player value. The static
 * getValue maps each field name to a PlayerProfile or PlayerWallet value.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * Map text with data "playerInfo|field": a value of the player, field being rank, level, xp,
 * lives, stamina, cash (RC) or gold (PC).
 */
public class DecorationTextPlayerInfo extends DecorationText {
    public String field;

    public DecorationTextPlayerInfo(EntityMapInfo mapInfo) {
        super(mapInfo);
        // "playerInfo|xp" gives the field "xp"; data without a bar gives "rank".
        String[] parts = Utility.splitByRegex(mapInfo.attributes.getOrDefault("data", ""), "\\|");
        field = parts.length > 1 ? parts[1] : "rank";
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        setText(getValue(field));
    }

    /**
     * An unknown field returns the empty string instead of failing.
     */
    public static String getValue(String field) {
        if (field.equals("rank")) return "" + PlayerProfile.rank;
        if (field.equals("level")) return "" + PlayerProfile.playerLevel;
        // Cast to int, so any fraction of the xp is dropped.
        if (field.equals("xp")) return "" + (int) PlayerProfile.xp;
        if (field.equals("lives")) return "" + PlayerProfile.getLives();
        if (field.equals("stamina")) return "" + PlayerProfile.stamina;
        // Cash and gold are the wallet balances of the "RC" and "PC" currency types.
        if (field.equals("cash")) return "" + PlayerWallet.getBalance(PlayerWallet.currencyTypeOf("RC"));
        if (field.equals("gold")) return "" + PlayerWallet.getBalance(PlayerWallet.currencyTypeOf("PC"));
        return "";
    }
}
