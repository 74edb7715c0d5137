package app.res;

/**
 * Names of the sound files in the "soundfe" asset folder. The index of a name
 * plus the sound manager's base id gives the id of that sound.
 */
public final class SoundFileNames
{

    /**
     * The order of this array fixes the ids: index plus the manager's base of 500. For example,
     * "xfz.wav" at index 10 is id 510. Inserting or removing a name moves every later id, while
     * appending a name leaves the existing ids unchanged. The numbered comments must match each
     * row's indexes.
     */
    public static final String[] FILE_NAMES =
    {
        "z2.wav", "dez.wav", "dlz.wav", "dsz.wav", "dsz2.wav", "dszd.wav", "dszjz.wav", "dwz1.wav", "dwz2.wav", "kyzxfz.wav", // 0 - 9
        "xfz.wav", "xfzhdj.wav", "sj.wav", "astorm_drop_01.wav", "bxpb.wav", "bx.wav", "hy1.wav", "hy2.wav", "sd1.wav", "sd2.wav", // 10 - 19
        "xhz.wav", "dajiao1.wav", "dajiao2.wav", "xs.mp3", "bz2.wav", "bz1.wav", "enemy_defend.mp3", "sd3.wav", "ha.wav", "monkeyking_im_coming.wav", // 20 - 29
        "monkeyking_die.wav", "monkeykinglaugh.wav", "pigman_die2.wav", "pigman_die.wav", "scorpion_die.wav", "smalldemon_die.wav", "snake_die.wav", "snake_poison.wav", "demonboss_skill.wav", "bull_die.wav", // 30 - 39
        "bgj_die.wav", "bird_attack.wav", "bird_die.wav", "female_laugh.wav", "god_die.wav", "erlang_die.wav", "erlang_light2.wav", "erlang_light.wav", "c4_loop.wav", "demon_boss_laugh.wav", // 40 - 49
        "dog.wav", "dogdie.mp3"
    };
}
