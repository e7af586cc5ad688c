/*
 * Enumerates the built-in preset stickers, each carrying a fixed integer id and a SourceType so it
 * can be handled through the StickerSource interface. The ids fall in two runs, 1 to 117 and 1001
 * to 1036, with no repeats, and every constant here is given SourceType.kAuto. Callers read them
 * through getId and getType; no id-to-constant lookup is defined in this enum.
 */
package com.linecorp.yuki.content.android.source;

/**
 * Implementing StickerSource lets a preset be passed wherever a sticker source is accepted, for
 * instance to the StickerItem constructor, which turns a preset into an asset path.
 */
public enum PresetSticker implements StickerSource {
    /**
     * The id is independent of the ordinal: Star has ordinal 0 and id 1, and through this first
     * run the id equals ordinal plus one.
     */
    Star(1,SourceType.kAuto),
    Elephant(2,SourceType.kAuto),
    Mystery(3,SourceType.kAuto),
    Africa(4,SourceType.kAuto),
    Sun(5,SourceType.kAuto),
    Morning(6,SourceType.kAuto),
    Children(7,SourceType.kAuto),
    Flower(8,SourceType.kAuto),
    Butterfly(9,SourceType.kAuto),
    Wheat(10,SourceType.kAuto),
    Memories(11,SourceType.kAuto),
    Sand(12,SourceType.kAuto),
    Echo(13,SourceType.kAuto),
    Friend(14,SourceType.kAuto),
    Response(15,SourceType.kAuto),
    Arizona(16,SourceType.kAuto),
    Sunset(17,SourceType.kAuto),
    Well(18,SourceType.kAuto),
    Ceremony(19,SourceType.kAuto),
    Wind(20,SourceType.kAuto),
    Silence(21,SourceType.kAuto),
    Sky(22,SourceType.kAuto),
    Earth(23,SourceType.kAuto),
    Unique(24,SourceType.kAuto),
    Hunder(25,SourceType.kAuto),
    Rose(26,SourceType.kAuto),
    Secret(27,SourceType.kAuto),
    Wildbird(28,SourceType.kAuto),
    Boa(29,SourceType.kAuto),
    Water(30,SourceType.kAuto),
    Grass(31,SourceType.kAuto),
    Volcano(32,SourceType.kAuto),
    Red(33,SourceType.kAuto),
    Diamond(34,SourceType.kAuto),
    Greeting(35,SourceType.kAuto),
    Ballet(36,SourceType.kAuto),
    Song(37,SourceType.kAuto),
    First(38,SourceType.kAuto),
    Question(39,SourceType.kAuto),
    Sheep(40,SourceType.kAuto),
    Fox(41,SourceType.kAuto),
    Lamp(42,SourceType.kAuto),
    Understanding(43,SourceType.kAuto),
    Desert(44,SourceType.kAuto),
    Everyday(45,SourceType.kAuto),
    Patient(46,SourceType.kAuto),
    Dream(47,SourceType.kAuto),
    Granite(48,SourceType.kAuto),
    Universe(49,SourceType.kAuto),
    Sunrise(50,SourceType.kAuto),
    Sahara(51,SourceType.kAuto),
    Strange(52,SourceType.kAuto),
    Daybreak(53,SourceType.kAuto),
    Planet(54,SourceType.kAuto),
    FairyTale(55,SourceType.kAuto),
    Riddle(56,SourceType.kAuto),
    Goodbye(57,SourceType.kAuto),
    Lip(58,SourceType.kAuto),
    Thursday(59,SourceType.kAuto),
    NewZealand(60,SourceType.kAuto),
    Mars(61,SourceType.kAuto),
    Jupiter(62,SourceType.kAuto),
    Alone(63,SourceType.kAuto),
    Proud(64,SourceType.kAuto),
    Better(65,SourceType.kAuto),
    Elegance(66,SourceType.kAuto),
    Young(67,SourceType.kAuto),
    Forest(68,SourceType.kAuto),
    Venus(69,SourceType.kAuto),
    Ocean(70,SourceType.kAuto),
    China(71,SourceType.kAuto),
    Invisible(72,SourceType.kAuto),
    Yawn(73,SourceType.kAuto),
    Desire(74,SourceType.kAuto),
    Siberia(75,SourceType.kAuto),
    Enough(76,SourceType.kAuto),
    Impressive(77,SourceType.kAuto),
    Once(78,SourceType.kAuto),
    Apple(79,SourceType.kAuto),
    Broken(80,SourceType.kAuto),
    Glitter(81,SourceType.kAuto),
    Moment(82,SourceType.kAuto),
    Monarch(83,SourceType.kAuto),
    Scarf(84,SourceType.kAuto),
    Light(85,SourceType.kAuto),
    Tiger(86,SourceType.kAuto),
    NoLonger(87,SourceType.kAuto),
    Thorn(88,SourceType.kAuto),
    Natural(89,SourceType.kAuto),
    BeyondPerfect(90,SourceType.kAuto),
    NorthPole(91,SourceType.kAuto),
    Golden(92,SourceType.kAuto),
    Snow(93,SourceType.kAuto),
    LoveyLotte(94,SourceType.kAuto),
    Breeze(95,SourceType.kAuto),
    Fancy(96,SourceType.kAuto),
    Shine(97,SourceType.kAuto),
    Bloom(98,SourceType.kAuto),
    Charming(99,SourceType.kAuto),
    Sailor(100,SourceType.kAuto),
    Radience(101,SourceType.kAuto),
    Gleam(102,SourceType.kAuto),
    Youth(103,SourceType.kAuto),
    Adore(104,SourceType.kAuto),
    Heart(105,SourceType.kAuto),
    Tamed(106,SourceType.kAuto),
    Perfume(107,SourceType.kAuto),
    Sweet(108,SourceType.kAuto),
    Happy(109,SourceType.kAuto),
    Alight(110,SourceType.kAuto),
    Pleasure(111,SourceType.kAuto),
    Marvel(112,SourceType.kAuto),
    Innocent(113,SourceType.kAuto),
    Miracle(114,SourceType.kAuto),
    Purity(115,SourceType.kAuto),
    Blossom(116,SourceType.kAuto),
    /**
     * Violet closes the first run at ordinal 116, id 117.
     */
    Violet(117,SourceType.kAuto),
    /**
     * Fresh starts the second run: its ordinal is 117 but its id is 1001, so ordinal-based code
     * cannot stand in for getId from here on.
     */
    Fresh(1001,SourceType.kAuto),
    Picnic(1002,SourceType.kAuto),
    Tropical(1003,SourceType.kAuto),
    Analogue(1004,SourceType.kAuto),
    Budapest(1005,SourceType.kAuto),
    Wedding(1006,SourceType.kAuto),
    Sparking(1007,SourceType.kAuto),
    Surfing(1008,SourceType.kAuto),
    Oasis(1009,SourceType.kAuto),
    IceCream(1010,SourceType.kAuto),
    Time(1011,SourceType.kAuto),
    Modern(1012,SourceType.kAuto),
    Nostalgia(1013,SourceType.kAuto),
    Twilight(1014,SourceType.kAuto),
    Snowball(1015,SourceType.kAuto),
    Clear(1016,SourceType.kAuto),
    Noir(1017,SourceType.kAuto),
    Original(1018,SourceType.kAuto),
    Blush(1019,SourceType.kAuto),
    Lovely(1020,SourceType.kAuto),
    Horror(1021,SourceType.kAuto),
    Pure(1022,SourceType.kAuto),
    Cotton(1023,SourceType.kAuto),
    Cherish(1024,SourceType.kAuto),
    /**
     * Digit suffixes in names do not follow id order, for example Pure4 is 1026 and Pure2 is 1030;
     * go by the id, not the name.
     */
    Breeze2(1025,SourceType.kAuto),
    Pure4(1026,SourceType.kAuto),
    Clear2(1027,SourceType.kAuto),
    Youth2(1028,SourceType.kAuto),
    Heart2(1029,SourceType.kAuto),
    Pure2(1030,SourceType.kAuto),
    Fuzzy(1031,SourceType.kAuto),
    Breeze3(1032,SourceType.kAuto),
    Spring(1033,SourceType.kAuto),
    Nostalgic(1034,SourceType.kAuto),
    Time2(1035,SourceType.kAuto),
    Grayscale(1036,SourceType.kAuto),

    /**
     * The semicolon ends the constant list; the trailing comma before it is allowed by Java.
     */
    ;

    /**
     * Set once in the constructor and never changed, so each constant's id and type stay fixed for
     * the life of the process.
     */
    private final int id;
    private final SourceType type;

    PresetSticker(final int id, final SourceType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Returns the stored id, not ordinal(); reordering constants leaves ids unchanged but shifts
     * ordinals.
     */
    public final int getId() {
        return id;
    }

    /**
     * Returns kAuto for every constant as declared.
     */
    public final SourceType getType() {
        return type;
    }
}
