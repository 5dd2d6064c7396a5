// Stand-in for the Skillz SDK, which no registry serves: a match's random source.
package com.skillz.util;

import java.util.Random;

public class SkillzRandom extends Random {
}
