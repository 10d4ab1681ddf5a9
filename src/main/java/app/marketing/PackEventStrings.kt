/*
 * Serves fixed Russian UI labels for the pack event screens from integer ids 0 through 38, and
 * falls back to Android string resources for other ids. The ids are private constants built as
 * offsets from BASE_STRING_ID. Callers obtain them through the getStringId accessors, then pass
 * them back to getString or getString2. Because object properties initialize in declaration order,
 * the constants and lastStringId must stay above STRING_ID_END, which copies lastStringId once at
 * init.
 */
package app.marketing

import android.content.Context

object PackEventStrings {

	// The base is 0, the value lastStringId holds before its initializer below has run.
	@JvmField
	val BASE_STRING_ID: Int = 0;

	/**
	 * Each id is the base plus its own offset, so ids run contiguously from 1 to 37 and no two
	 * table entries share a value; a duplicate would make the later when branch unreachable.
	 */
	private val STRING_ID_1: Int = BASE_STRING_ID + 1;
	private val STRING_ID_2: Int = BASE_STRING_ID + 2;
	private val STRING_ID_3: Int = BASE_STRING_ID + 3;
	private val STRING_ID_4: Int = BASE_STRING_ID + 4;
	private val STRING_ID_5: Int = BASE_STRING_ID + 5;
	private val STRING_ID_6: Int = BASE_STRING_ID + 6;
	private val STRING_ID_7: Int = BASE_STRING_ID + 7;
	private val STRING_ID_8: Int = BASE_STRING_ID + 8;
	private val STRING_ID_9: Int = BASE_STRING_ID + 9;
	private val STRING_ID_10: Int = BASE_STRING_ID + 10;
	private val STRING_ID_11: Int = BASE_STRING_ID + 11;
	private val STRING_ID_12: Int = BASE_STRING_ID + 12;
	private val STRING_ID_13: Int = BASE_STRING_ID + 13;
	private val STRING_ID_14: Int = BASE_STRING_ID + 14;
	private val STRING_ID_15: Int = BASE_STRING_ID + 15;
	private val STRING_ID_16: Int = BASE_STRING_ID + 16;
	private val STRING_ID_17: Int = BASE_STRING_ID + 17;
	private val STRING_ID_18: Int = BASE_STRING_ID + 18;
	private val STRING_ID_19: Int = BASE_STRING_ID + 19;
	private val STRING_ID_20: Int = BASE_STRING_ID + 20;
	private val STRING_ID_21: Int = BASE_STRING_ID + 21;
	private val STRING_ID_22: Int = BASE_STRING_ID + 22;
	private val STRING_ID_23: Int = BASE_STRING_ID + 23;
	private val STRING_ID_24: Int = BASE_STRING_ID + 24;
	private val STRING_ID_25: Int = BASE_STRING_ID + 25;
	private val STRING_ID_26: Int = BASE_STRING_ID + 26;
	private val STRING_ID_27: Int = BASE_STRING_ID + 27;
	private val STRING_ID_28: Int = BASE_STRING_ID + 28;
	private val STRING_ID_29: Int = BASE_STRING_ID + 29;
	private val STRING_ID_30: Int = BASE_STRING_ID + 30;
	private val STRING_ID_31: Int = BASE_STRING_ID + 31;
	private val STRING_ID_32: Int = BASE_STRING_ID + 32;
	private val STRING_ID_33: Int = BASE_STRING_ID + 33;
	private val STRING_ID_34: Int = BASE_STRING_ID + 34;
	private val STRING_ID_35: Int = BASE_STRING_ID + 35;
	private val STRING_ID_36: Int = BASE_STRING_ID + 36;
	private val STRING_ID_37: Int = BASE_STRING_ID + 37;

	/**
	 * Offset 38 follows the last numbered id and closes the range the table covers.
	 */
	private var lastStringId: Int = BASE_STRING_ID + 38;

	/**
	 * Copied from lastStringId at initialization, giving 38; later writes to lastStringId would
	 * not change it.
	 */
	private val STRING_ID_END: Int = lastStringId;

	/**
	 * An id from the table below is looked up there; any other id goes to Context.getString when
	 * a context is given.
	 */
	fun getString(context: Context?, stringId: Int): String {
		// Routes to context.getString only when a context exists and the id lies outside 0..38;
		// any id inside that range, or any id at all with a null context, goes to the table. For
		// example, (ctx, 500) calls the resource lookup, while (ctx, 5) and (null, 5) both return
		// the table entry for 5.
		return if (context != null && stringId !in BASE_STRING_ID..STRING_ID_END) context.getString(stringId) else {

			// The inner return leaves the function directly with the branch value; the when checks
			// branches top to bottom and the first equal id wins.
			return when (stringId) {
				// Offset 0 has its own label, so the table covers 39 ids.
				BASE_STRING_ID -> {
					"Настройки пакета"
				}
				STRING_ID_1 -> {
					"Сохранить изменения?"
				}
				STRING_ID_2 -> {
					"Сохранить изменения"
				}
				STRING_ID_3 -> {
					"Сохранить и выйти"
				}
				STRING_ID_4 -> {
					"Выйти без сохранения"
				}
				STRING_ID_5 -> {
					"Добавить пакеты"
				}
				STRING_ID_6 -> {
					"Сохранить событие"
				}
				STRING_ID_7 -> {
					"Удалить событие?"
				}
				STRING_ID_8 -> {
					"Удалить"
				}
				STRING_ID_9 -> {
					"Отмена"
				}
				STRING_ID_10 -> {
					"Добавить выбранные пакеты к событию"
				}
				STRING_ID_11 -> {
					"Добавить"
				}
				STRING_ID_12 -> {
					"Не добавлять"
				}
				STRING_ID_13 -> {
					"Основное меню событий пакета"
				}
				STRING_ID_14 -> {
					"Список событий"
				}
				STRING_ID_15 -> {
					"Список пакетов"
				}
				STRING_ID_16 -> {
					"Новое событие"
				}
				STRING_ID_17 -> {
					"Редактировать событие"
				}
				STRING_ID_18 -> {
					"События пакета"
				}
				STRING_ID_19 -> {
					"Все события"
				}
				STRING_ID_20 -> {
					"Загрузить из файла"
				}
				STRING_ID_21 -> {
					"Сохранить в файл"
				}
				STRING_ID_22 -> {
					"Сохранить в CSV файл"
				}
				STRING_ID_23 -> {
					"Создать новое событие"
				}
				STRING_ID_24 -> {
					"Добавить пакет к событиям"
				}
				STRING_ID_25 -> {
					"Удалить пакет из события?"
				}
				STRING_ID_26 -> {
					"Имя:"
				}
				STRING_ID_27 -> {
					"Имя пакета:"
				}
				STRING_ID_28 -> {
					"ИД пакета:"
				}
				STRING_ID_29 -> {
					"Дата начала:"
				}
				STRING_ID_30 -> {
					"Дата окончания:"
				}
				STRING_ID_31 -> {
					"Пакеты:"
				}
				STRING_ID_32 -> {
					"События:"
				}
				STRING_ID_33 -> {
					"Пакет:"
				}
				STRING_ID_34 -> {
					"Событие:"
				}
				STRING_ID_35 -> {
					"Готово"
				}
				STRING_ID_36 -> {
					"Искать:"
				}
				STRING_ID_37 -> {
					"Конфиг загружен из файла: "
				}
				// STRING_ID_END, value 38, is matched like the numbered ids; ids outside 0..38
				// fall to else and yield an empty string, which happens only when no context was
				// passed, e.g. (null, 500).
				STRING_ID_END -> {
					"Конфиг сохранён в файл: "
				}
				else -> {
					""
				}
			}
		}
	}

	/**
	 * The accessors below expose the private ids for use with getString; each returns a fixed
	 * value, e.g. getStringId2 returns 2.
	 */
	fun getStringId2(): Int {
		return STRING_ID_2;
	}

	fun getStringId1(): Int {
		return STRING_ID_1;
	}

	fun getStringId6(): Int {
		return STRING_ID_6;
	}

	fun getStringId21(): Int {
		return STRING_ID_21;
	}

	fun getStringId22(): Int {
		return STRING_ID_22;
	}

	fun getStringId36(): Int {
		return STRING_ID_36;
	}

	fun getStringId17(): Int {
		return STRING_ID_17;
	}

	fun getStringId14(): Int {
		return STRING_ID_14;
	}

	fun getStringId15(): Int {
		return STRING_ID_15;
	}

	fun getStringId13(): Int {
		return STRING_ID_13;
	}

	fun getStringId16(): Int {
		return STRING_ID_16;
	}

	fun getStringId18(): Int {
		return STRING_ID_18;
	}

	fun getStringId11(): Int {
		return STRING_ID_11;
	}

	fun getStringId5(): Int {
		return STRING_ID_5;
	}

	fun getStringId24(): Int {
		return STRING_ID_24;
	}

	fun getStringId10(): Int {
		return STRING_ID_10;
	}

	fun getStringId19(): Int {
		return STRING_ID_19;
	}

	fun getStringId9(): Int {
		return STRING_ID_9;
	}

	fun getStringId37(): Int {
		return STRING_ID_37;
	}

	/**
	 * Returns 38, the id of the last table entry.
	 */
	fun getStringIdEnd(): Int {
		return STRING_ID_END;
	}

	fun getStringId23(): Int {
		return STRING_ID_23;
	}

	fun getStringId30(): Int {
		return STRING_ID_30;
	}

	fun getStringId29(): Int {
		return STRING_ID_29;
	}

	fun getStringId35(): Int {
		return STRING_ID_35;
	}

	fun getStringId12(): Int {
		return STRING_ID_12;
	}

	fun getStringId34(): Int {
		return STRING_ID_34;
	}

	fun getStringId32(): Int {
		return STRING_ID_32;
	}

	fun getStringId4(): Int {
		return STRING_ID_4;
	}

	fun getStringId28(): Int {
		return STRING_ID_28;
	}

	/**
	 * Table-only lookup: with no context, ids 0..38 return their labels and any other id returns
	 * an empty string.
	 */
	fun getString2(stringId: Int): String {
		return getString(null, stringId)
	}

	fun getStringId20(): Int {
		return STRING_ID_20;
	}

	fun getStringId26(): Int {
		return STRING_ID_26;
	}

	fun getStringId27(): Int {
		return STRING_ID_27;
	}

	fun getStringId33(): Int {
		return STRING_ID_33;
	}

	fun getStringId31(): Int {
		return STRING_ID_31;
	}

	fun getStringId8(): Int {
		return STRING_ID_8;
	}

	fun getStringId7(): Int {
		return STRING_ID_7;
	}

	fun getStringId25(): Int {
		return STRING_ID_25;
	}

	fun getStringId3(): Int {
		return STRING_ID_3;
	}

}
