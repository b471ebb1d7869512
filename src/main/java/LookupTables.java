/**
 * The game's texts and per-stage rating steps, and the layouts of stages 0 to 29: one 17 x 17 tile
 * table a stage, read by GameCanvas.lookupTile. Cells sit at odd row and column; the even lines
 * between them hold walls. Codes: 0 empty, 1 wall (a solid block on a cell), 2-6 an item of kind
 * 0-4, 7-11 the hole for kind 0-4, 12-17 an enemy of kind 0-5, 100 the player's start. The 15
 * stages of each table share one layout.
 */
public final class LookupTables {

    // Four items of three kinds and one enemy; the most a stage pays is 500.
    private static final byte[][] layoutC = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 100, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 7, 1},
        {1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0, 1, 1, 1, 0, 1},
        {1, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1},
        {1, 0, 0, 8, 0, 0, 1, 0, 0, 0, 0, 0, 1, 9, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 1},
        {1, 0, 0, 4, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    // Five items of three kinds and two enemies; the most a stage pays is 700.
    private static final byte[][] layoutD = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 0, 0, 0, 0, 0, 1, 100, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1},
        {1, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 0, 0, 1},
        {1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 1, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1},
        {1, 7, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 8, 1},
        {1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 4, 0, 0, 1},
        {1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1},
        {1, 0, 0, 3, 0, 0, 0, 0, 0, 14, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 2, 0, 0, 1},
        {1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    public static final byte[][][] mapsC = {
        layoutC, layoutC, layoutC, layoutC, layoutC,
        layoutC, layoutC, layoutC, layoutC, layoutC,
        layoutC, layoutC, layoutC, layoutC, layoutC
    };

    public static final byte[][][] mapsD = {
        layoutD, layoutD, layoutD, layoutD, layoutD,
        layoutD, layoutD, layoutD, layoutD, layoutD,
        layoutD, layoutD, layoutD, layoutD, layoutD
    };

    /**
     * One value a stage, more than a third of the most its items can pay, so that the score over
     * this value is 0, 1 or 2: the column of the result in the saved record, and the frame of the
     * score panel's counter.
     */
    public static final int[] ratingSteps = {
        170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170,
        240, 240, 240, 240, 240, 240, 240, 240, 240, 240, 240, 240, 240, 240, 240,
        270, 270, 270, 270, 270, 270, 270, 270, 270, 270, 270, 270, 270, 270, 270,
        370, 370, 370, 370, 370, 370, 370, 370, 370, 370, 370, 370, 370, 370, 370
    };

    /**
     * [0] to [2]: the pages of stage-select rows 1 to 3 ([1] is also the in-game help), five
     * lines shown at a time. [3] and [4]: the notices over the locked second and third columns.
     */
    public static final String[][] textLines = {
        {
            "游戏玩法：",
            "把每个宝物送进",
            "同类的洞里。",
            "走到宝物上就拾起，",
            "宝物排成一串跟着你。",
            "同类宝物一起送到，",
            "依次得100、200、",
            "300……分。",
            "之后每秒扣5分。",
            "怪物碰到你：减一命，",
            "回到起点，宝物散落。",
            "怪物碰到宝物串，",
            "会把宝物撞落。",
            "送完全部宝物即过关。"
        },
        {
            "操作说明：",
            "2或上：向上走",
            "8或下：向下走",
            "4或左：向左走",
            "6或右：向右走",
            "左软键：暂停菜单",
            "右软键：暂停/继续",
            "暂停菜单可继续、",
            "开关音乐、看帮助、",
            "重玩本关或退出。",
            "道具：",
            "有的让怪物停住，",
            "有的让你暂时无敌，",
            "有的加一命(最多9)，",
            "有的却会减一命。",
            "生命用完后按*键，",
            "从本世界第一关重来。"
        },
        {
            "记录说明：",
            "三栏各有自己的记录。",
            "过关时分数越高，",
            "记录的星级越高。",
            "后一栏的开启条件：",
            "前一栏的过关记录",
            "三星记3、二星记2、",
            "一星记1，合计超过",
            "100即开启；",
            "或打通前一栏的",
            "最后一关。"
        },
        {
            "此栏未开启",
            "第一栏记录",
            "合计超过100",
            "或打通第一栏",
            "即可开启"
        },
        {
            "此栏未开启",
            "第二栏记录",
            "合计超过100",
            "或打通第二栏",
            "即可开启"
        }
    };
}
