precision highp float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform float uBlendAngle;
uniform float uOriginWidth;
uniform float uOriginHeight;
uniform float uLeftCircleCenterX;
uniform float uLeftCircleCenterY;
uniform float uLeftCircleRadius;
uniform float uLeftFov;
uniform float uRightCircleCenterX;
uniform float uRightCircleCenterY;
uniform float uRightCircleRadius;
uniform float uRightFov;
uniform mat4 uLeftOffsetMatrix;
uniform mat4 uRightOffsetMatrix;
uniform mat4 uLeftRotMat;
uniform mat4 uRightRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform vec4 uMapParams;
uniform vec4 uMapParams4;
varying vec2 vTextureCoord;

// equirectangular point -> direction -> the nearer lens' circle (equidistant fisheye)
vec2 lensUv(vec3 d, mat4 rot, float cx, float cy, float r, float fov) {
    vec3 l = normalize((rot * vec4(d, 0.0)).xyz);
    float theta = acos(clamp(l.z, -1.0, 1.0));
    float rr = r * theta / radians(fov * 0.5);
    vec2 p = vec2(cx, cy) + rr * normalize(l.xy + vec2(1e-6));
    return p / vec2(uOriginWidth, uOriginHeight);
}

void main() {
    float lon = (vTextureCoord.x - 0.5) * 6.2831853;
    float lat = (vTextureCoord.y - 0.5) * 3.1415927;
    vec3 d = (uPostRotation * uPreRotation * vec4(cos(lat) * sin(lon), sin(lat), cos(lat) * cos(lon), 0.0)).xyz;
    vec2 left = lensUv(d, uLeftRotMat * uLeftOffsetMatrix, uLeftCircleCenterX, uLeftCircleCenterY, uLeftCircleRadius, uLeftFov);
    vec2 right = lensUv(-d, uRightRotMat * uRightOffsetMatrix, uRightCircleCenterX, uRightCircleCenterY, uRightCircleRadius, uRightFov);
    float w = smoothstep(-0.05, 0.05, d.z);
    vec4 a = texture2D(uTexture, (uTextureMatrix * vec4(left, 0.0, 1.0)).xy);
    vec4 b = texture2D(uTexture, (uTextureMatrix * vec4(right, 0.0, 1.0)).xy);
    gl_FragColor = mix(b, a, w);
}
