package unnamed

// 标记接口
interface EmptyMarker : kotlin.jvm.internal.markers.a
