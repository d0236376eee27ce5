package com.solmenia.magpie.utils

fun levenshtein(lhs: CharSequence, rhs: CharSequence): Int {
    /*

    根据levenshtein距离算法及思路 计算出rhs 与 lhs的编辑距离
    d[i, j]＝min｛(d[i-1, j-1] + dt),(d[i-1, j]+1),(d[i, j-1]+1)｝

    注：MIN｛a,b,c的最小值，dt的取值跟i-1、 j-1有关
    dt:如果i-1、j-1两个位置的值相同，则dt＝0；不相同，则dt＝1；
    d[i-1, j-1]：左上角的值 d[i, j-1]：左边的值 d[i-1,j]：上面的值

    字符串操作具有如下三种：
            （1）删除：将字符串 A 中的某个字符删除。
            （2）插入：在字符串 A 的某个位置插进一个字符。
            （3）替换：把字符串 A 中的某一个字符换成另一个字符。
    */
    if (lhs == rhs) return 0
    // When one side is empty, the distance is simply the length of the other side.
    if (lhs.isEmpty()) return rhs.length
    if (rhs.isEmpty()) return lhs.length

    // 长度 + 1 是因为第 0 位存放空串的距离
    // prevRow 为上一行，rhsArr 为当前行
    val prevRow = IntArray(lhs.length + 1)
    // Only two rows are kept, so memory grows with lhs.length rather than lhs.length × rhs.length.
    val rhsArr = IntArray(lhs.length + 1)

    // 列：将lhs当成列
    for (i in prevRow.indices) {
        prevRow[i] = i
    }

    // 依次计算每行对应的值
    for (i2 in 1 until rhs.length + 1) {
        // 当前行首位的值
        rhsArr[0] = i2
        for (j in 1 until lhs.length + 1) {
            val jLhsOneIndex = j - 1 // lhs的字符串的索引是从0始的
            val i2RhsOneIndex = i2 - 1
            if (lhs[jLhsOneIndex] == rhs[i2RhsOneIndex]) {
                // 字符相同则 dt = 0
                rhsArr[j] =
                    prevRow[jLhsOneIndex]
            } else {
                // 字符不同则取三者最小值
                val d = prevRow[jLhsOneIndex] + 1
                // x is the left cell (insertion), y is the cell above (deletion), and d is the
                // diagonal (substitution).
                val x = rhsArr[jLhsOneIndex] + 1
                val y = prevRow[j] + 1
                val min: Int = if (d > x) x else d
                if (min > y) {
                    rhsArr[j] = y
                } else {
                    rhsArr[j] = min
                }
            }
        }

        // 当前行作为下一轮的上一行
        System.arraycopy(rhsArr, 0, prevRow, 0, prevRow.size)
    }

    // After the last copy, prevRow holds the final row. Its last cell is the full distance.
    return prevRow[lhs.length]
}

fun levenshteinNormalized(lhs: CharSequence, rhs: CharSequence): Float {
    val maxLength = maxOf(lhs.length, rhs.length).toFloat()
    val l = levenshtein(lhs, rhs).toFloat()
    // Result is in 0..1, where 1 means identical. Example: "kitten" vs "sitting" gives (7 - 3) / 7
    // ≈ 0.571. Two empty inputs give 0f / 0f, which is NaN.
    return (maxLength - l) / maxLength
}
