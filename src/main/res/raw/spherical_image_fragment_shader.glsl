precision highp float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
varying vec3 vPosition;

void main() {
    vec3 d = normalize((uPostRotation * uRotMat * uPreRotation * vec4(normalize(vPosition), 0.0)).xyz);
    vec2 uv = vec2(0.5 + atan(d.x, -d.z) / 6.2831853, acos(clamp(d.y, -1.0, 1.0)) / 3.1415927);
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
