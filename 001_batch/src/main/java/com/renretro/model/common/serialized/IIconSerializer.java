package com.renretro.model.common.serialized;

import com.renretro.model.common.members.IModelMember;

/**
 * Stores the icon of a member once and hands out its id.
 */
public interface IIconSerializer {
	int getSerializedIconId(IModelMember member);
}
