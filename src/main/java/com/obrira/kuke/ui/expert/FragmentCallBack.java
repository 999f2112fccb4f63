/*
 * Lets a fragment hand its loaded skills to the host activity.
 */
package com.obrira.kuke.ui.expert;

import com.obrira.kuke.entity.Skill;

import java.util.List;

public interface FragmentCallBack {
    void callbackGetSkills(List<Skill> skills);
}
