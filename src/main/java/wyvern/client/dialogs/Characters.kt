/*
 * Static character-creation data: race description texts, the race, gender and difficulty enums,
 * and a fixed list of portrait entries. raceDescription goes from a Race through raceName to a
 * lowercased name, picks a general text key from it, and joins the general and race-specific
 * texts. The dialog reads the portrait list by index through get and size. Every table here is an
 * immutable val built once, so no call order is needed and nothing is shared mutably.
 */
package wyvern.client.dialogs

object Characters {
    /**
     * General texts keyed by lowercase race family word; raceDescription finds a key either as the
     * full lowercased race name (human, dwarf, naga) or as the family word it picks ("elf",
     * "rakshasa", "giant"). The triple-quoted strings keep their source line breaks and
     * indentation, which desc collapses before display.
     */
    private val generics = mapOf(
        "human" to """Humans are a strong, intelligent, adaptable
            race. They have no special powers or abilities, but make
            up for this by advancing in skills faster than other
            races.""",
        "elf" to """Elves, or the Fair Folk, love the trees and
            all that grows from the earth.  Slender and slighter than
            humans, they can move very quickly and are skilled
            archers. All Elves have some ability to see invisible,
            detect traps, and see in the dark.""",
        "dwarf" to """Dwarves are a sturdy folk, shorter than
            humans but more massively built. Dwarves have immunity to
            poison and high magic resistance, and are exceptional at
            armor and weapon appraisal.""",
        "halfling" to """Halflings are small but fierce.  They
            love plentiful food and good jokes. Halflings can move
            silently and hide near-invisibly in shadows.  They are
            skilled with slings and thrown weapons, and are resistant
            to both magic and poison.""",
        "pixie" to """Pixies are a tiny race of winged
            humanoids. Pixies are poorly suited for hand-to-hand
            combat, but they have the most spellcasting power of any
            race. Pixies are immune to slow, paralysis and
            confusion. They fly, regenerate health, see invisible, are
            difficult to hit, attack fast, and can move around faster
            than any other race.""",
        "naga" to """Nagas are an ancient race of intelligent
            serpents. Nagas are magically potent, and have the ability
            to assume other shapes and forms. At high levels they may
            transform into dragons and even more powerful
            creatures.""",
        "rakshasa" to """The Rakshasa are a race of catlike
            humanoids.Their clawed hands are unfit for weapons, but
            can deliver powerful blows.""",
        "giant" to """Giants are towering beings with brutal
            strength and raw power.""",
        "vampire" to """Vampires are powerful, nocturnal Undead
            beings who were once Human. They can shapeshift into bats,
            have a draining bite attack, are powerful at night and
            weak by day, possess many supernatural abilities, and have
            peculiar dietary restrictions."""
    )

    /**
     * Race-specific texts keyed by the full lowercased raceName ("high elf", "rakshasa lion").
     * Naga, pixie and vampire have an entry here and in generics, so they get two paragraphs;
     * human, halfling and dwarf have none, so only the general text shows.
     */
    private val specifics = mapOf(
        "high elf" to """High Elves are among the most powerful
            magic users in the realm, rivaled only by the Pixies.
            Thanks to their iron willpower, High Elves are unusually
            resistant to confusion and paralysis.""",
        "wood elf" to """Wood elves move the fastest, cannot be
            slowed, and fire their bows at enemies automatically. They
            are the best archers in the land.""",
        "dark elf" to """It is said there are other Elves, dark
            and mysterious, who avoid the trees and sunlight almost as
            much as the Elves love and cherish them. These are the
            Dark Elves, great warriors and champions of Chaos. Dark
            elves are keen magic users, and they can wield two weapons
            at once. They have superior darksight, and are immune to
            fear and blindness.""",
        "naga" to """Nagas are NOT RECOMMENDED for your first
            Wyvern character. They are highly awkward and difficult
            at first.""",
        "pixie" to """Pixies are a difficult race to play, due
            to being very weak. Consider a different race for your
            first-ever Wyvern character.""",
        "rakshasa lion" to """The Rakshasa Lion is an utterly fearless
            warrior, immune to fear effects. Their iron will makes
            Lions resistant to paralysis, slowing, and confusion.""",
        "rakshasa tiger" to """The Rakshasa Tiger is the most physically
            powerful Raskhasa.""",
        "rakshasa panther" to """Rakshasa Panthers possess the highest
            magical potential of the Rakshasas, equal to that of some
            Elves. They have keen sight in the dark, and are among the
            quickest and quietest of all the races.""",
        "rakshasa leopard" to """Rakshasa Leopards are the fastest and
            hardest to hit among the Rakshasas. They are good at
            avoiding detection, and they possess a special leaping
            ability.""",
        "fire giant" to """Fire Giants have innate immunity to
            fire. They are not magically potent, but they have special
            affinity to the fiery magic of the elemental planes.""",
        "frost giant" to """Frost Giants hail from the icy
            northern wastes.  They are hardy and immune to cold. Frost
            Giants have little magic, but they have been known to
            master the icy energies of the Elemental plane of
            Frost.""",
        "storm giant" to """Storm Giants are naturally attuned to
            the weather, and are never affected by shock or
            atmospheric conditions. Storm giants can harness the
            atmospheric energy around them to fly at will. They have
            the most magical ability of any giant, though most of
            their power derives from the energy
            planes.""",
        "stone giant" to """Stone Giants are the tallest and
            strongest of the giants.  They move and attack slowly, but
            have immense strength and power. Their rock-like skin is
            difficult to injure and grants them immunity to paralysis.
            Like other giants, they are possessed of meager magical
            ability.""",
        "vampire" to """Vampires are probably not a good choice
            for your first Wyvern character."""
    )

    /**
     * One selectable portrait. In each listed entry the scene path is the image path with "64_"
     * inserted after "player_".
     */
    data class CharData(val race: Race, val gender: Gender, val scene: String, val image: String)

    /**
     * Returned by difficulty for each race.
     */
    enum class Difficulty {
        EASIER,
        NORMAL,
        HARDER,
    }

    enum class Gender {
        MALE,
        FEMALE;
    }

    /**
     * Every constant must have a branch in raceName and difficulty; both are exhaustive when
     * expressions, so a new constant will not compile until those are updated.
     */
    enum class Race {
        HUMAN,
        HALFLING,
        DWARF,
        NAGA,
        PIXIE,
        DARK_ELF,
        WOOD_ELF,
        HIGH_ELF,
        RAKSHASA_TIGER,
        RAKSHASA_LION,
        RAKSHASA_PANTHER,
        RAKSHASA_LEOPARD,
        FIRE_GIANT,
        FROST_GIANT,
        STORM_GIANT,
        STONE_GIANT,
        VAMPIRE
    }

    // Collapses the source indentation and line breaks into single spaces.
    private fun desc(race: String): String {
        // A missing key yields an empty string rather than null, so raceDescription can always
        // concatenate.
        val result = generics[race]
        return if (result == null) {
            ""
        } else {
            // For example "Giants are towering beings with brutal\n            strength" becomes
            // "Giants are towering beings with brutal strength".
            result.replace("\\s+".toRegex(), " ")
        }
    }

    /**
     * Same lookup and whitespace collapsing as desc, but against the specifics table and keyed by
     * the full lowercased race name.
     */
    private fun spec(race: String): String {
        val result = specifics[race]
        // Races with no specific text, such as human, fall into this branch and contribute an
        // empty string.
        return if (result == null) {
            ""
        } else {
            result.replace("\\s+".toRegex(), " ")
        }
    }

    /**
     * Builds the text by deriving two keys from the display name. Example: RAKSHASA_LION gives
     * "Rakshasa Lion", lowercased "rakshasa lion"; it contains "rak", so the general key is
     * "rakshasa", and the result is the catlike text, a blank line, then the lion text.
     */
    fun raceDescription(race: Race): String {
        val lowName = raceName(race).lowercase()
        // Checked in order; "dark elf", "wood elf" and "high elf" match "elf" first. Names
        // matching none, like "vampire", are used unchanged as the general key.
        val genName = when {
            lowName.contains("elf") -> "elf"
            lowName.contains("rak") -> "rakshasa"
            lowName.contains("giant") -> "giant"
            else -> lowName
        }
        // trim drops the "\n\n" separator when one side is empty. For HUMAN, spec returns "", so
        // "humans text\n\n" trims to the humans text alone. If both lookups miss, the result is
        // "".
        return (desc(genName) + "\n\n" + spec(lowName)).trim()
    }

    /**
     * Identity comparison works because each enum constant is a single instance; any value other
     * than MALE gives "(female)".
     */
    fun sexName(gender: Gender): String = if (gender === Gender.MALE) "(male)" else "(female)"

    /**
     * These strings also drive raceDescription. Lowercased, they must equal a specifics key
     * exactly, and they must contain the family word that selects the generics key, so renaming
     * one can silently drop its description.
     */
    fun raceName(race: Race): String = when (race) {
        Race.HUMAN -> "Human"
        Race.HALFLING -> "Halfling"
        Race.DWARF -> "Dwarf"
        Race.NAGA -> "Naga"
        Race.PIXIE -> "Pixie"
        Race.DARK_ELF -> "Dark Elf"
        Race.WOOD_ELF -> "Wood Elf"
        Race.HIGH_ELF -> "High Elf"
        Race.RAKSHASA_TIGER -> "Rakshasa Tiger"
        Race.RAKSHASA_LION -> "Rakshasa Lion"
        Race.RAKSHASA_LEOPARD -> "Rakshasa Leopard"
        Race.RAKSHASA_PANTHER -> "Rakshasa Panther"
        Race.FIRE_GIANT -> "Fire Giant"
        Race.FROST_GIANT -> "Frost Giant"
        Race.STORM_GIANT -> "Storm Giant"
        Race.STONE_GIANT -> "Stone Giant"
        Race.VAMPIRE -> "Vampire"
    }

    /**
     * Fixed mapping per race; every race except the ones listed as EASIER or HARDER is NORMAL.
     */
    fun difficulty(race: Race): Difficulty = when (race) {
        Race.HUMAN -> Difficulty.NORMAL
        Race.HALFLING -> Difficulty.NORMAL
        Race.DWARF -> Difficulty.EASIER
        Race.NAGA -> Difficulty.HARDER
        Race.PIXIE -> Difficulty.HARDER
        Race.DARK_ELF -> Difficulty.NORMAL
        Race.WOOD_ELF -> Difficulty.NORMAL
        Race.HIGH_ELF -> Difficulty.HARDER
        Race.RAKSHASA_TIGER -> Difficulty.EASIER
        Race.RAKSHASA_LION -> Difficulty.EASIER
        Race.RAKSHASA_LEOPARD -> Difficulty.NORMAL
        Race.RAKSHASA_PANTHER -> Difficulty.NORMAL
        Race.FIRE_GIANT -> Difficulty.EASIER
        Race.FROST_GIANT -> Difficulty.EASIER
        Race.STORM_GIANT -> Difficulty.EASIER
        Race.STONE_GIANT -> Difficulty.EASIER
        Race.VAMPIRE -> Difficulty.HARDER
    }

    /**
     * 44 entries in display order: twelve human portraits alternating female and male, then one
     * female and one male portrait for each other race. The position in this list is the index
     * used by get, so reordering changes which portrait an index selects.
     */
    private val charData = listOf(
        CharData(
            Race.HUMAN,
            Gender.FEMALE,
            "player/player_64_barbarian_female2",
            "player/player_barbarian_female2"
        ),
        CharData(
            Race.HUMAN,
            Gender.MALE,
            "player/player_64_barbarian2",
            "player/player_barbarian2"
        ),
        CharData(
            Race.HUMAN,
            Gender.FEMALE,
            "player/player_64_female_monk",
            "player/player_female_monk"
        ),
        CharData(
            Race.HUMAN,
            Gender.MALE,
            "player/player_64_barbarian",
            "player/player_barbarian"
        ),
        CharData(
            Race.HUMAN,
            Gender.FEMALE,
            "player/player_64_female_rogue",
            "player/player_female_rogue"
        ),
        CharData(
            Race.HUMAN,
            Gender.MALE,
            "player/player_64_priest",
            "player/player_priest"
        ),
        CharData(
            Race.HUMAN,
            Gender.FEMALE,
            "player/player_64_wizardess",
            "player/player_wizardess"
        ),
        CharData(
            Race.HUMAN,
            Gender.MALE,
            "player/player_64_darkmage",
            "player/player_darkmage"
        ),
        CharData(
            Race.HUMAN,
            Gender.FEMALE,
            "player/player_64_wizard_female2",
            "player/player_wizard_female2"
        ),
        CharData(
            Race.HUMAN,
            Gender.MALE,
            "player/player_64_wizard2",
            "player/player_wizard2"
        ),
        CharData(
            Race.HUMAN,
            Gender.FEMALE,
            "player/player_64_priest_female2",
            "player/player_priest_female2"
        ),
        CharData(
            Race.HUMAN,
            Gender.MALE,
            "player/player_64_priest2",
            "player/player_priest2"
        ),
        CharData(
            Race.HALFLING,
            Gender.FEMALE,
            "player/player_64_femalehalfling",
            "player/player_femalehalfling"
        ),
        CharData(
            Race.HALFLING,
            Gender.MALE,
            "player/player_64_halfling",
            "player/player_halfling"
        ),
        CharData(
            Race.DWARF,
            Gender.FEMALE,
            "player/player_64_dwarven_female",
            "player/player_dwarven_female"
        ),
        CharData(
            Race.DWARF,
            Gender.MALE,
            "player/player_64_dwarf",
            "player/player_dwarf"
        ),
        CharData(
            Race.NAGA,
            Gender.FEMALE,
            "player/player_64_female_naga",
            "player/player_female_naga"
        ),
        CharData(
            Race.NAGA,
            Gender.MALE,
            "player/player_64_male_naga",
            "player/player_male_naga"
        ),
        CharData(
            Race.PIXIE,
            Gender.FEMALE,
            "player/player_64_pixie_female",
            "player/player_pixie_female"
        ),
        CharData(
            Race.PIXIE,
            Gender.MALE,
            "player/player_64_pixie",
            "player/player_pixie"
        ),
        CharData(
            Race.HIGH_ELF,
            Gender.FEMALE,
            "player/player_64_elven_female",
            "player/player_elven_female"
        ),
        CharData(
            Race.HIGH_ELF,
            Gender.MALE,
            "player/player_64_elven_male",
            "player/player_elven_male"
        ),
        CharData(
            Race.WOOD_ELF,
            Gender.FEMALE,
            "player/player_64_female_green_elf",
            "player/player_female_green_elf"
        ),
        CharData(
            Race.WOOD_ELF,
            Gender.MALE,
            "player/player_64_green_elf_archer",
            "player/player_green_elf_archer"
        ),
        CharData(
            Race.DARK_ELF,
            Gender.FEMALE,
            "player/player_64_drow_female",
            "player/player_drow_female"
        ),
        CharData(
            Race.DARK_ELF,
            Gender.MALE,
            "player/player_64_drow_male",
            "player/player_drow_male"
        ),
        CharData(
            Race.RAKSHASA_TIGER,
            Gender.FEMALE,
            "player/player_64_tiger_female",
            "player/player_tiger_female"
        ),
        CharData(
            Race.RAKSHASA_TIGER,
            Gender.MALE,
            "player/player_64_tiger_male",
            "player/player_tiger_male"
        ),
        CharData(
            Race.RAKSHASA_LION,
            Gender.FEMALE,
            "player/player_64_lion_female",
            "player/player_lion_female"
        ),
        CharData(
            Race.RAKSHASA_LION,
            Gender.MALE,
            "player/player_64_lion_male",
            "player/player_lion_male"
        ),
        CharData(
            Race.RAKSHASA_PANTHER,
            Gender.FEMALE,
            "player/player_64_panther_female",
            "player/player_panther_female"
        ),
        CharData(
            Race.RAKSHASA_PANTHER,
            Gender.MALE,
            "player/player_64_panther_male",
            "player/player_panther_male"
        ),
        CharData(
            Race.RAKSHASA_LEOPARD,
            Gender.FEMALE,
            "player/player_64_leopard_female",
            "player/player_leopard_female"
        ),
        CharData(
            Race.RAKSHASA_LEOPARD,
            Gender.MALE,
            "player/player_64_leopard_male",
            "player/player_leopard_male"
        ),
        CharData(
            Race.FIRE_GIANT,
            Gender.FEMALE,
            "player/player_64_fire_giantess",
            "player/player_fire_giantess"
        ),
        CharData(
            Race.FIRE_GIANT,
            Gender.MALE,
            "player/player_64_fire_giant",
            "player/player_fire_giant"
        ),
        CharData(
            Race.FROST_GIANT,
            Gender.FEMALE,
            "player/player_64_frost_giantess",
            "player/player_frost_giantess"
        ),
        CharData(
            Race.FROST_GIANT,
            Gender.MALE,
            "player/player_64_frost_giant",
            "player/player_frost_giant"
        ),
        CharData(
            Race.STORM_GIANT,
            Gender.FEMALE,
            "player/player_64_storm_giantess",
            "player/player_storm_giantess"
        ),
        CharData(
            Race.STORM_GIANT,
            Gender.MALE,
            "player/player_64_storm_giant",
            "player/player_storm_giant"
        ),
        CharData(
            Race.STONE_GIANT,
            Gender.FEMALE,
            "player/player_64_stone_giantess",
            "player/player_stone_giantess"
        ),
        CharData(
            Race.STONE_GIANT,
            Gender.MALE,
            "player/player_64_stone_giant",
            "player/player_stone_giant"
        ),
        CharData(
            Race.VAMPIRE,
            Gender.FEMALE,
            "player/player_64_vampire_female",
            "player/player_vampire_female"
        ),
        CharData(
            Race.VAMPIRE,
            Gender.MALE,
            "player/player_64_vampire_male",
            "player/player_vampire_male"
        )
    )

    /**
     * Delegates to List.get, so an index outside 0 until size() throws IndexOutOfBoundsException.
     */
    operator fun get(i: Int): CharData = charData[i]

    /**
     * Currently 44; callers should bound their index loops by this.
     */
    fun size(): Int = charData.size
}
