/*
 * Command codes, each tied to a fixed int id that fromId maps back to a constant. The ids are not
 * contiguous: 5, 6, 8, 17, 26 to 29, 40, 43 and 76 to 99 belong to no constant, and NOP sits at
 * 100.
 */
package com.zendeno.core.comm;

public enum RequestType {
    SET_CONNECTION_PARAMETERS(1),
    ID_SIZE(2),
    HEAP_USAGE(3),
    TOTAL_HEAP_USAGE(4),

    HEAP_DUMP(7),
    EXPAND_INVOCATION_NODE(9),
    EXPAND_HOTSPOT_NODE(10),
    THREAD_DESCRIPTIONS(11),
    HEAP_DUMP_DATA_CLASSES(12),
    HEAP_DUMP_DATA_ALLOCATIONS(13),
    HEAP_DUMP_DATA_SINGLE_HEAPITEM_REFERENCES(14),
    HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA(15),
    HEAP_DUMP_DATA_CLASS_DATA(16),
    HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA(18),
    HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA(19),
    HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE(20),
    HEAP_DUMP_CREATE_DATASET(21),
    TELEMETRY_DATA(22),
    DISCONNECT(23),
    ALLOCATION_UPDATE(24),
    EXPAND_ALLOCATION_NODE(25),

    RUN_GC(30),
    GET_LIBRARY_VERSION(31),
    SAVE_SNAPSHOT(32),
    GET_LOAD_DATA(33),
    SET_VIEW_FILTER(34),
    MONITOR_USAGE_HISTORY(35),
    MONITOR_USAGE_CURRENT(36),
    MONITOR_USAGE_STATS(37),
    SET_RECORD_CPU(38),
    SET_FREEZE(39),
    INVOCATION_TREE_UPDATE(41),
    HOTSPOT_TREE_UPDATE(42),

    GET_STATE(44),
    GET_PARAMETER_DATA(45),
    KILL(46),
    HEAP_DUMP_PATH_TO_ROOT(47),
    INTERRUPT(48),
    SET_RECORD_ALLOC(49),
    METHOD_GRAPH(50),

    ALLOCATION_HOTSPOT_UPDATE(51),
    EXPAND_ALLOCATION_HOTSPOT_NODE(52),
    HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS(53),
    HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES(54),
    HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES(55),
    HEAP_DUMP_DATA_DEEP_SIZE_SET(56),
    ANNOTATION_HOTSPOT_UPDATE(57),
    HEAP_DUMP_DATA_CHRONO(58),
    GET_VM_STATE(59),
    GET_CLASSES(60),
    SET_RECORD_THREAD(61),
    GET_INTERCEPTION_DESCRIPTIONS(62),
    HPROF_DUMP(63),
    SET_TRACE_RECORD(64),
    GET_TRACES(65),
    ENABLE_TRIGGERS(66),
    ENABLE_TRIGGER_GROUPS(67),
    HEAP_DUMP_DATA_HEAPITEM_PRIM_DATA(68),
    HEAP_DUMP_DATA_BIGGEST_OBJECTS(69),
    HEAP_DUMP_DATA_DOMINATED_SUCCESSORS(70),
    SET_RECORD_METHOD_STATISTICS(71),
    GET_METHOD_STATISTICS(72),
    SET_RECORD_MONITORS(73),
    THREAD_DUMP(74),
    GET_MONITOR_ID(75),

    NOP(100);

    /**
     * Keeps the id fixed in the constructor, so reordering or inserting constants does not change
     * any command's number, unlike ordinal().
     */
    private int id;

    private RequestType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan of values(); an id in one of the gaps, for example 5, or one above 100 throws
     * AssertionError rather than returning null.
     */
    public static RequestType fromId(int id) {
        for (RequestType type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }

        throw new AssertionError("no command type with id " + id + " found");
    }

}
